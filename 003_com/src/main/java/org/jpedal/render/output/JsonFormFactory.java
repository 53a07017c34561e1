/*
 * Turns PDF annotations into JSON records for page output and writes the files those records point
 * to. annotationButton maps each annotation's subtype constant to a Subtype, then fills one
 * JsonObject in three passes: common keys (type, bounds, object reference, contents),
 * subtype-specific data such as link actions, file attachments and rich media, and finally an
 * appearance image. The finished JSON goes to the OutputDisplay given to setDVR. Side files
 * (appearance images, attachments, media and sound) are written under that display's rootDir.
 * flattenForm decides which objects are flattened instead of being output here.
 */
package org.jpedal.render.output;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.jpedal.io.ObjectStore;
import org.jpedal.objects.Javascript;
import org.jpedal.objects.acroforms.AcroRenderer;
import org.jpedal.objects.acroforms.actions.DestHandler;
import org.jpedal.objects.acroforms.actions.SoundHandler;
import org.jpedal.objects.acroforms.creation.AnnotationFactory;
import org.jpedal.objects.raw.FSObject;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.FormStream;
import org.jpedal.objects.raw.PdfArrayIterator;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.render.DynamicVectorRenderer;
import org.jpedal.render.output.io.CustomIO;
import org.jpedal.render.output.io.ImageFileType;
import org.jpedal.render.output.io.ImageType;
import org.jpedal.render.output.json.Json;
import org.jpedal.render.output.json.JsonObject;
import org.jpedal.utils.LogWriter;
import org.jpedal.utils.StringUtils;

public class JsonFormFactory extends OutputFormFactory{

	/**
	 * Only the renderer is kept, and it must be an OutputDisplay or the cast throws
	 * ClassCastException; the Javascript argument is ignored.
	 */
	@Override
	public void setDVR(final DynamicVectorRenderer outputDisplay, final Javascript javascript) {
		output = (OutputDisplay) outputDisplay;
	}

	/**
	 * Annotation subtypes keyed by the integer constant that getParameterConstant returns.
	 * isMarkup sends markup types through handleMarkupSubtypes, where they get a title; other
	 * types go through the Link, Widget and RichMedia cases.
	 */
	enum Subtype {
		Text(607471684, true),
		Link(473513531, false),
		FreeText(980909433, true),
		Line(473513525, true),
		Square(1160865142, true),
		Circle(1110658926, true), 
		Polygon(1230470778, true), 
		@SuppressWarnings("unused")
		PolyLine(1014528638, true),
		Highlight(1919840408, true),
		Underline(2053993372, true),
		Squiggly(1517846914, true),
		StrikeOut(2036432546, true),
		Stamp(1144077667, true),
		Caret(826422615, true),
		Ink(1654331, true),
		Popup(1061176672, false),
		FileAttachment(-1113876231, true),
		Sound(1061502534, true),
		Movie(1061566802, false),
		Widget(876043389, false),
		Screen(1110792305, false),
		PrinterMark(1536539062, false),
		TrapNet(1078097781, false),
		Watermark(1853192100, false),
		ThreeD(788, false),
		Projection(-2089577293, true),
		RichMedia(1852273008, false);

		private final int key;
		private final boolean isMarkup;

		Subtype(final int key, final boolean isMarkup) {
			this.key = key;
			this.isMarkup = isMarkup;
		}

		/**
		 * Linear search over all values; a key not listed gives null, which annotationButton logs
		 * and skips.
		 */
		static Subtype getSubtype(final int key) {
			for(final Subtype t : Subtype.values()) {
				if(t.key == key) {return t;}
			}
			return null;
		}

		@Override
		public String toString(){
			if(this == ThreeD){
				return "3D";
			}
			return super.toString();
		}
	}

	/**
	 * Always returns null, because output is a side effect through outputAnnotationsAsJson.
	 * Unknown subtypes, and widgets whose action allowWidgetAsNonFormsAnnotation does not accept,
	 * are dropped before they are marked as added.
	 */
	@Override
	public Object annotationButton(final FormObject formObject) {

		final int subtypeKey = formObject.getParameterConstant(1147962727);
		final Subtype subtype = Subtype.getSubtype(subtypeKey);
		if(subtype == null){
			LogWriter.writeLog("Unknown annotation subtype: " + subtypeKey);

			return null;
		}

		if(subtype == Subtype.Widget && !allowWidgetAsNonFormsAnnotation(formObject)){
			return null;
		}

		// Popups are marked as added before the early return, so they count as handled but produce
		// no JSON.
		formObject.setAddedToHTML(true);

		if(subtype == Subtype.Popup){
			return null;
		}

		// The three passes run in this order, so the appearance path is the last key added.
		final JsonObject jsonObject = new JsonObject();
		handleCommonKeys(jsonObject, formObject, subtype);
		handleSubtype(formObject, jsonObject, subtype);
		handleAppearance(jsonObject, formObject, subtype);

		output.outputAnnotationsAsJson(jsonObject.toString(),formObject.getPageNumber());
		return null;
	}

	/**
	 * Decodes the normal appearance stream at the output's scaling when either checked dictionary
	 * has the required entry, and otherwise falls back to the annotation's icon. A null image adds
	 * no appearance key.
	 */
	private void handleAppearance(final JsonObject jsonObject, final FormObject formObject, final Subtype subtype) {
		PdfObject normalAppearance = null;
		BufferedImage image;
		if(formObject.getDictionary(4384).getDictionary(30) != null || formObject.getDictionary(7451).getDictionary(25) != null){
			normalAppearance = (PdfObject) FormStream.getNormalKeyValues(formObject,currentPdfFile.getObjectReader())[2];
		}
		if(normalAppearance != null){
			image = FormStream.decode(formObject,currentPdfFile,normalAppearance,subtype.key,0,0,0, output.getScaling());
		}
		else{
			image =	AnnotationFactory.getIcon(formObject);
		}
		if(image != null){
			final CustomIO customIO = ((CustomIO) output.getIO());
			final ImageFileType imageFileType = customIO.getImageTypeUsed(ImageType.FORM);
			// The image is named after the object reference ID under <fileName>/annots/. The
			// extension comes from the file type the IO uses for FORM images, so the JSON path
			// matches the file that writeImage produced.
			final String path = output.fileName +"/annots/"+ formObject.getObjectRefID();
			customIO.writeImage(output.rootDir, path, image, ImageType.FORM);
			jsonObject.add("appearance", path + imageFileType.getFileExtension());
		}
	}

	private void handleCommonKeys(final JsonObject jsonObject, final FormObject formObject, final Subtype subtype) {
		jsonObject.add("type", subtype.toString());


		// No border adjustment here; getFormPosition makes the bounds crop-box relative, then
		// rotates and scales them.
		jsonObject.add("bounds", getFormPosition(formObject, false,output.rawPageNumber));

		jsonObject.add("objref", String.valueOf(formObject.getObjectRefID()));
		jsonObject.add("contents", formObject.getTextStreamValue(1216184967));
	}

	private void handleSubtype(final FormObject formObject, final JsonObject jsonObject, final Subtype subtype) {
		// The markup and non-markup paths are exclusive; non-markup subtypes other than Link,
		// Widget and RichMedia add nothing here.
		if(subtype.isMarkup){
			handleMarkupSubtypes(formObject, jsonObject, subtype);
		}
		else {
			switch (subtype) {
				case Link:
					handleLink(formObject, jsonObject);
					break;

				case Widget:
					handleWidget(formObject, jsonObject);
					break;
				case RichMedia:
					handleRichMedia(formObject, jsonObject);
					break;
			}
		}
	}

	/**
	 * The names array alternates a file name and a file reference. An entry is skipped when its
	 * file cannot be resolved, when its extension has no mapped type, or when the built path
	 * leaves media/. The LinkedHashMap keeps array order, so handleRichMedia emits the sources in
	 * document order.
	 */
	private Map<String, String> writeOutRichMedia(FormObject formObject) {
		Map<String, String> media = new LinkedHashMap<>();
		PdfArrayIterator names = getRichMediaNames(formObject);
		if (names == null) {
			return media;
		}

		PdfObject file;
		while (names.hasMoreTokens()) {

			String fileName = StringUtils.getTextString(names.getNextValueAsByte(true),false);
			String objRef = names.getNextValueAsString(true);

			file = getRichMediaFile(objRef);

			if (file == null ) {
				continue;
			}

			String type = getRichMediaFileType(fileName);
			if (type == null) {
				continue;
			}

			String directory = "media/";
			// Example: 'clip.mp4' becomes media/clip_<id>.mp4, where <id> is
			// OutputUtils.getUniqueID of the stream's reference ID.
			String path = directory + getOutputFilename(fileName, file.getObjectRefID());

			if (!isInsideOutputDir(directory, path)) {
				LogWriter.writeLog("Skipping rich media with invalid file name " + fileName);
				continue;
			}

			// Media goes directly under rootDir/media/, not under the per-document fileName folder
			// that annotations and attachments use.
			File f = new File(output.rootDir + "media/");

			if (!f.exists()) {
				f.mkdirs();
			}

			// The stream itself serves as both the cache container and the data source.
			writeFileCheckingCache(file,path,file);


			media.put(path,type);

		}
		return media;
	}

	/**
	 * Inserts '_' and the ID before the last dot. The name must contain a dot, and
	 * getRichMediaFileType has already checked this.
	 */
	private static String getOutputFilename(final String fileName, final int objID) {
		return fileName.substring(0,fileName.lastIndexOf('.')) + '_' + OutputUtils.getUniqueID(objID) + fileName.substring(fileName.lastIndexOf('.'));
	}

	/**
	 * Matches the text after the last dot without regard to case. 'Song.MP3' gives audio/mpeg,
	 * while 'clip.webm' or a name with no dot gives null, and that asset is skipped.
	 */
	private static String getRichMediaFileType(final String fileName) {

		final int p = fileName.lastIndexOf('.');
		if(p == -1){return null;}

		final String type = fileName.substring(p + 1).toLowerCase();

		switch (type) {
			case "mp3":
				return "audio/mpeg";
			case "mov":
			case "m4v":
			case "mp4":
				return "video/mp4";
			default:
				return null;
		}
	}

	/**
	 * Wraps the reference string in a file-spec object, resolves it, then follows two nested
	 * dictionaries to the embedded stream. Returns null if the first of those dictionaries is
	 * missing. The status set depends on whether the string starts with '<', so objRef must be
	 * non-empty.
	 */
	private PdfObject getRichMediaFile(final String objRef) {
		final PdfObject fileSpecObj = new FSObject(objRef);
		if(objRef.charAt(0) == '<') {
			fileSpecObj.setStatus(2);
		} else {
			fileSpecObj.setStatus(1);
		}
		fileSpecObj.setUnresolvedData(StringUtils.toBytes(objRef),5667);
		currentPdfFile.checkResolved(fileSpecObj);
		final PdfObject embeddedFileStream = fileSpecObj.getDictionary(5398);
		if(embeddedFileStream == null){
			return null;
		}
		currentPdfFile.checkResolved(embeddedFileStream);
		return embeddedFileStream.getDictionary(22);
	}

	/**
	 * Returns null rather than an empty iterator when there is no assets dictionary or when the
	 * names array is absent or empty, so the caller returns an empty map.
	 */
	private PdfArrayIterator getRichMediaNames(final PdfObject formObject) {
		PdfObject richMedia = formObject.getDictionary(-1263082253);
		currentPdfFile.checkResolved(richMedia);

		PdfObject assets = richMedia.getDictionary(1127568774);
		if (assets == null) {
			return null;
		}
		currentPdfFile.checkResolved(assets);

		PdfArrayIterator names = assets.getMixedArray(826094945);
		if (names == null || names.getTokenCount() == 0) {
			return null;
		}

		return names;
	}

	/**
	 * Every markup subtype gets a title; only FileAttachment adds more.
	 */
	private void handleMarkupSubtypes(final FormObject formObject, final JsonObject jsonObject, final Subtype subtype) {
		getMarkupValues(formObject, jsonObject);
		switch (subtype) {
			case FileAttachment:
				handleFileAttachment(formObject, jsonObject);
				break;

			default:
				break;
		}
	}

	private static void getMarkupValues(final FormObject formObject, final JsonObject jsonObject) {
		jsonObject.add("title", formObject.getTextStreamValue(36));
	}

	private void handleLink(final FormObject formObject, final JsonObject jsonObject) {

		// An action dictionary takes precedence. The destination array is used only when that
		// dictionary is absent, and an empty destination adds nothing.
		final PdfObject aData = formObject.getDictionary(17);

		if(aData != null){
			handleAction(aData, jsonObject);

		}else{
			final PdfArrayIterator Dest = DestHandler.
					resolveIfIndirect(formObject, formObject.getMixedArray(339034948),
							currentPdfFile);
			if(Dest != null && Dest.getTokenCount() > 0){
				handleDestOrGoToAction(Dest, jsonObject);

			}

		}
	}

	/**
	 * Adds an action of the form {type:'GoTo', page, zoom?}. The zoom string is rescaled with the
	 * target page's scaling, crop box and rotation, so it fits that page's output geometry.
	 */
	private void handleDestOrGoToAction(final PdfArrayIterator destination, final JsonObject jsonObject){
		final int page = DestHandler.getPageNumberFromLink(destination, currentPdfFile);
		final JsonObject actionObject =  new JsonObject();
		actionObject.add("type", "GoTo");
		actionObject.add("page", page);

		final Object[] zoomArray = DestHandler.getZoomFromDest(currentPdfFile, destination);
		if(zoomArray != null){
			final String zoom = OutputUtils.applyScalingToZoomValues(
					DestHandler.convertZoomArrayToString(zoomArray),
					output.getPageScaling(page),
					output.getCropBox(page),
					output.getPageRotation(page));
			actionObject.add("zoom", zoom);
		}
		jsonObject.add("action", actionObject);
	}

	private void handleAction(final PdfObject aData, final JsonObject jsonObject) {

		// Handles four action types: URI, go-to, named and sound. Any other type leaves no action
		// key.
		final int actionSubType = aData.getNameAsConstant(35);
		switch (actionSubType) {
			case 2433561:
				// Setting the JVM property disableOutboundLinks to true, in any case, suppresses
				// URI actions entirely.
				if(!"true".equalsIgnoreCase(System.getProperty("disableOutboundLinks"))){
					final String uri = aData.getTextStreamValue(2433561);
					jsonObject.add("action", Json.object().add("type", "URI").add("uri", uri));
				}
				break;
			case 390014015:
				final PdfArrayIterator D = DestHandler.
						resolveIfIndirect(aData, aData.getMixedArray(20),
								currentPdfFile);
				handleDestOrGoToAction(D, jsonObject);
				break;
			case 826094930:
				final String nameAsString = getNamedActionAsString(aData);
				// Unsupported names come back empty and produce no action.
				if(!nameAsString.isEmpty()){
					jsonObject.add("action", Json.object().add("type", "Named").add("name", nameAsString));
				}
				break;
			case 1061502534:
				handleSoundAction(aData, jsonObject);
				break;
		}
	}

	/**
	 * Converts the sound object to WAV at media/<id>.wav under rootDir, and the JSON path is
	 * relative to rootDir. Any exception from reading or writing is logged and leaves the action
	 * out, though the media folder may already have been created.
	 */
	private void handleSoundAction(final PdfObject aData, final JsonObject jsonObject) {
		final PdfObject soundObj = aData.getDictionary(1061502534);
		if (soundObj != null) {

			currentPdfFile.checkResolved(soundObj);

			final String location = "media/";
			File f = new File(output.rootDir + "media/");
			if (!f.exists()) {
				f.mkdirs();
			}
			final String fileTarget = location + OutputUtils.getUniqueID(soundObj.getObjectRefID()) + ".wav";


			AudioInputStream audio;
			try {
				audio = SoundHandler.getAudioInputStream(soundObj);
				AudioSystem.write(audio, AudioFileFormat.Type.WAVE, new File(output.rootDir + fileTarget));
				jsonObject.add("action", Json.object().add("type","Sound").add("sound",fileTarget));
			} catch (Exception e) {

				LogWriter.writeLog("Exception: "+e.getMessage());
			}
		}
	}

	/**
	 * Maps the four page-navigation names that allowWidgetAsNonFormsAnnotation also accepts;
	 * anything else gives the empty string.
	 */
	private static String getNamedActionAsString(final PdfObject actionData) {
		final int name = actionData.getNameAsConstant(30);
		switch (name) {
			case 1046904697: return "NextPage";
			case 1081306235: return "PrevPage";
			case 1500740239: return "FirstPage";
			case 1013086841: return "LastPage";
		}
		return "";
	}

	/**
	 * The attachment goes to <fileName>/attachments/<name>, where the name comes from the
	 * file-spec object, and names that resolve outside that folder are logged and skipped. The
	 * JSON key is added even when there is no embedded stream to write.
	 */
	private void handleFileAttachment(final FormObject formObject, final JsonObject jsonObject) {
		final PdfObject fileAttachObj = formObject.getDictionary(5667);
		currentPdfFile.checkResolved(fileAttachObj);



		final String location = output.fileName+"/attachments/";
		final File f = new File(output.rootDir + location);
		if (!f.exists()) {
			f.mkdirs();
		}



		final String fileTarget = location + fileAttachObj.getTextStreamValue(22);

		if (!isInsideOutputDir(location, fileTarget)) {
			LogWriter.writeLog("Skipping file attachment with invalid file name " + fileTarget);
			return;
		}

		jsonObject.add("attachment",fileTarget);
		final PdfObject EFobj = fileAttachObj.getDictionary(5398);
		if (EFobj != null) {
			currentPdfFile.checkResolved(EFobj);
			writeFileCheckingCache(fileAttachObj,fileTarget,EFobj.getDictionary(22));
		}
	}

	/**
	 * Compares canonical paths, so '..' segments are resolved first; for example, media/../x.mp4
	 * becomes rootDir/x.mp4 and fails. The separator appended to the base keeps a sibling such as
	 * media2/ from matching media. Any IOException counts as outside.
	 */
	private boolean isInsideOutputDir(final String directory, final String fileTarget) {
		try {
			final String base = new File(output.rootDir + directory).getCanonicalPath() + File.separator;
			return new File(output.rootDir + fileTarget).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Prefers the container's cached stream file on disk. It falls back to the file's decoded
	 * stream when there is no cache or reading the cache fails, and writes nothing if both give
	 * null. Write errors are logged, not thrown.
	 */
	private void writeFileCheckingCache(PdfObject container, String fileTarget, PdfObject file) {
		String nameOnDisk = container.getCachedStreamFile(currentPdfFile.getObjectReader());
		byte[] fileBytes = null;
		if (nameOnDisk != null) {
			try {
				fileBytes = ObjectStore.readFromFile(nameOnDisk, null);
			} catch (IOException e) {
				LogWriter.writeLog("Exception reading cached file "+nameOnDisk);
			}
		}

		if (fileBytes == null) {
			fileBytes = file.getDecodedStream();
		}

		if (fileBytes != null) {
			try (final ByteArrayInputStream byteStream = new ByteArrayInputStream(fileBytes)) {
				final CustomIO customIO = ((CustomIO) output.getIO());
				customIO.writeFileFromStream(output.rootDir,fileTarget,byteStream);
			} catch (IOException e) {
				LogWriter.writeLog("Exception writing file from Stream");
			}
		}
	}

	/**
	 * A widget adds an action only when it carries an action dictionary, and it adds nothing else.
	 */
	private void handleWidget(final FormObject formObject, final JsonObject jsonObject) {
		final PdfObject aData = formObject.getDictionary(17);

		if(aData != null){
			handleAction(formObject.getDictionary(17), jsonObject);
		}
	}

	/**
	 * Always adds a richmedia array, which is empty when no asset was written.
	 */
	private void handleRichMedia(FormObject formObject, JsonObject jsonObject) {

		Map<String,String> media =  writeOutRichMedia(formObject);

		JsonObject[] mediaArr = new JsonObject[media.size()];

		int i = 0;
		for (Map.Entry<String,String> file : media.entrySet()) {

			mediaArr[i++] = Json.object().add("src", file.getKey()).add("type",file.getValue());

		}

		jsonObject.add("richmedia",mediaArr);
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	public boolean flattenForm(final FormObject formObject) {
		if(!AcroRenderer.isAnnotation(formObject)){
			return true;
		}

		final int subtypeKey = formObject.getParameterConstant(1147962727);
		if(subtypeKey == 876043389){
			return !allowWidgetAsNonFormsAnnotation(formObject);
		}
		return false;
	}
}
