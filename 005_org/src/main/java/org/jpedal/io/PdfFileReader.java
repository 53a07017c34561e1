package org.jpedal.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;
import org.jpedal.exception.PdfException;
import org.jpedal.exception.PdfSecurityException;
import org.jpedal.io.types.CrossRefTable;
import org.jpedal.io.types.ObjectOffsetTable;
import org.jpedal.io.types.ObjectTableParser;
import org.jpedal.io.types.StreamDecoder;
import org.jpedal.objects.raw.CompressedObject;
import org.jpedal.objects.raw.EncryptionObject;
import org.jpedal.objects.raw.PdfArrayIterator;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.objects.raw.StreamObject;
import org.jpedal.utils.LogWriter;

public class PdfFileReader {
	StreamDecoder decoder;

	private PrivateKey privateKey=null;
	private Certificate certificate=null;

	private FileCacheListener fileCache;
	private byte[] cachedData;
	private Map offsetMap,lengthMap;

	private PdfObject currentObject;

	private int cachedStart=-1,cachedBlock=-1;

	/**
	 *document x ref table
	 */
	private CrossRefTable crossRef;
	/**
	 * store Encrypt object
	 */
	PdfObject encryptDict;
	/**
	 *class to decrypt data
	 */
	private Decrypter decrypter;
	/**
	 *password used to open file
	 */
	private byte[] passwordBytes;
	/**
	 *file being read
	 */
	private RandomAccessStream fileStream;
	/**
	 *offsets of objects in the file
	 */
	private ObjectOffsetTable objectTable=new ObjectOffsetTable(2000);

	public static int BUFFER_SIZE;
	private long fileLength;
	private int[] objectLengths;

	/**
	 * return object held by the cross-reference table
	 */
	public PdfObject getXrefObject() {
		return crossRef.getXrefObject();
	}

	public void resetDecoder(int pageCount) {
		decoder.reset(pageCount);
	}

	public byte[] getRawStreamData(){
		return fileStream.getData();
	}

	public void setFileCache(FileCacheListener fileCache) {
		this.fileCache = fileCache;
	}

	public void init(final RandomAccessStream pdfFile){
		fileStream = pdfFile;
		try {
			fileLength = pdfFile.length();
		} catch (IOException e) {

			if (LogWriter.isOutput())
				LogWriter.writeLog(PdfFileReader.strings[27] + e.getMessage());

		}

		decoder = new StreamDecoder(pdfFile,fileLength,this);
		crossRef = new CrossRefTable( pdfFile,fileLength, objectTable);
	}

	/**
	 * read object data into pdfObject
	 * @param pdfObject
	 */
	public final void readObject(final PdfObject pdfObject) {

		if(pdfObject.isDataExternal()){
			if(this.fileCache!=null){
				decodeObjectStream(pdfObject);
				return;
			}
		}

		//read object type
		final String fileData = pdfObject.getObjectRefAsString();
		final int ref = pdfObject.getObjectRefID();

		//read stored position from cross-ref table
		final boolean compressed=objectTable.isCompressed(ref);

		pdfObject.setCompressedStream(compressed);

		byte[] data;
		if(compressed){
			data=readObjectStreamEntry(pdfObject);
		}else{

			seekTo(objectTable.elementAt(ref));

			final char objReadType = fileData.charAt(0);

			//read normal object data

			if(objReadType =='<') { //its a dictionary
				data=decoder.readStream(-1,pdfObject);
			}else if(objectLengths != null && !objectTable.isRefTableInvalid()) {

				if(ref >= 0 && ref < objectLengths.length && objectLengths[ref] != 0){
					data=decoder.readStream(objectLengths[ref],pdfObject);
				}else{
					if (LogWriter.isOutput())
						LogWriter.writeLog(fileData + PdfFileReader.strings[26]);

					data=new byte[0];
				}

			}else if (getPosition() == 0) {
				data=new byte[0];
			}else{ //if offset readstream data from obj start till endstream
				data=decoder.readStream(-1,pdfObject);
			}
		}

		if(data.length>1){
			new ObjectStreamReader(this).readDictionaryAsObject(pdfObject, 0, data);
		}
	}

	/**
	 * read stream and decode objects into container
	 */
	private void decodeObjectStream(final PdfObject pdfObject) {

		final int objectReference = pdfObject.getObjectRefID();
		final int objectGeneration = pdfObject.getObjectRefGeneration();

		//get the stream data
		final byte[] data= readStreamEntry(pdfObject,isCompressed(objectReference,objectGeneration),objectReference,objectGeneration);

		pdfObject.setStatus(2);

		pdfObject.setStreamValue(data, 540096309);

		ObjectStreamReader.readObjectStream(pdfObject,this);
	}

	private byte[] readObjectStreamEntry(final PdfObject pdfObject) {

		final int objectReference = pdfObject.getObjectRefID();

		//get data ref (at top)
		final int objectStreamRef=objectTable.elementAt(objectReference);

		/**
		 * extract the object in stream
		 */
		byte[] oD=null;
		String resolvedPos=null;
		int first=cachedStart;
		boolean fromCache=true;
		int minLoc=0;
		int maxLoc;

		byte[] objData=cachedData;
		Map newOffsetMap=this.offsetMap, newLengthMap=lengthMap;

		PdfObject nextObj=null;

		if(this.offsetMap!=null && objectStreamRef==cachedBlock)
			resolvedPos=(String) this.offsetMap.get(String.valueOf(objectReference));

		while(resolvedPos==null){

			if(nextObj!=null)
				currentObject = nextObj;
			else if(objectStreamRef!=cachedBlock){

				//indicate what is being decoded
				fromCache=false;

				seekTo(objectTable.elementAt(objectStreamRef));

				final byte[] streamData= decoder.readStream(objectLengths[objectStreamRef],null); //get from stream

				//create Object to hold data
				currentObject = new CompressedObject(objectStreamRef,0);
				//decode the object
				new ObjectStreamReader(this).readDictionaryAsObject(currentObject, 0, streamData);
			}

			//read the object
			newOffsetMap=new HashMap();
			newLengthMap=new HashMap();

			//get /First variable
			first =currentObject.getInt(960643930);

			//get data block
			objData=currentObject.getDecodedStream();

			//create lookup tables and store them
			ObjectTableParser.extractObjectOffsets(newOffsetMap,newLengthMap,first,objData,objectStreamRef,objectTable);
			resolvedPos=(String) newOffsetMap.get(String.valueOf(objectReference));

			//get the block to follow
			nextObj=currentObject.getDictionary(894663815);

			if(nextObj==null)
				break;
		}

		//store values if not from cache
		if(!fromCache){
			cachedData=objData;
			cachedBlock=objectStreamRef;
			offsetMap=newOffsetMap;
			lengthMap=newLengthMap;
			cachedStart=first;
		}

		minLoc=first+Integer.parseInt(resolvedPos);

		//find end of stream to extract
		maxLoc=objData.length; //assume end by default

		//see if we have valid values
		final String objectEnd=(String) newLengthMap.get(String.valueOf(objectReference));

		//change end if valid start and end values
		if(objectEnd!=null)
			maxLoc=first+Integer.parseInt(objectEnd);

		/**copy object across*/
		oD =copyObjectBytes(objData,minLoc,maxLoc);

		pdfObject.setInCompressedStream(true);

		return oD;

	}

	/**
	 * read byte data from object (or get for cache)
	 * @param pdfObject - the object containing the raw data
	 * @param cache - store the data in the object
	 * @param fromFile = load from original file if data not readable
	 * @param clear - if set the raw data will be removed once it has been processed
	 * @param trueRaw - if set the data is only decrypted if the decrypter allows it
	 * @param keepEncrypted - if set the data will be left in encrypted form
	 * @param objData - name of file holding the cached data
	 */
	public final byte[] readObjectBytes(final PdfObject pdfObject,final boolean cache,final boolean fromFile,final boolean clear,final boolean trueRaw, final boolean keepEncrypted, String objData) {

		byte[] data = null;
		boolean encryptionOnData = pdfObject.isCached();

		if(!encryptionOnData)
			data = pdfObject.getDecodedStream();

		if(data==null) {

			data = pdfObject.stream;

			/**
			 * decrypt data if readable
			 */
			if(encryptionOnData){

				try {
					if(decrypter!=null && !keepEncrypted && (decrypter.getBooleanValue(102)|| !trueRaw)){
						decrypter.decrypt(null,pdfObject.getObjectRefAsString(),false,objData,false,false);
					}
				} catch (final Exception e) {
					e.printStackTrace();
					data=null;

					if (LogWriter.isOutput())
						LogWriter.writeLog(PdfFileReader.strings[12]+e);
				}
			}

			/**
			 * decrypt data if readable
			 */
			try {
				if(data!=null && decrypter!=null && !keepEncrypted && (decrypter.getBooleanValue(102) || !trueRaw) && !(pdfObject.getObjectType()==2087749783 && pdfObject.getObjectRefAsString().startsWith(""))){
					data =decrypter.decrypt(data,pdfObject.getObjectRefAsString(),false,null,false,false);
				}

			} catch (final PdfSecurityException e) {
				data=null;

				if (LogWriter.isOutput())
					LogWriter.writeLog(PdfFileReader.strings[14]+e+PdfFileReader.strings[11]+pdfObject.getObjectRefAsString());
			}

			if(clear)
				pdfObject.stream=null;

			//remove any extra data
			int actualLength=1;

			if(data!=null || encryptionOnData){

				int bpc=1,colors=1;
				int bits=pdfObject.getInt(959926393);
				if(bits!=-1)
					bpc=bits;

				final int cols=pdfObject.getInt(959726687);
				if(cols!=-1)
					colors=cols;

				bits=pdfObject.getInt(1043816557);
				if(bits!=-1)
					actualLength=bits;

				if((bpc*colors)==1)
					colors=actualLength;

				final PdfArrayIterator imageDecodeParams =pdfObject.getMixedArray(1011108731);
				boolean isImage = false;

				int filterType=-1;
				if(imageDecodeParams !=null && imageDecodeParams.hasMoreTokens()){
					filterType=imageDecodeParams.getNextValueAsConstant(isImage);
				}

				//apply filters not handled elsewhere
				if(imageDecodeParams !=null && filterType!=-1 && filterType!=1399277700 && filterType!=1180911742){
					try{
						boolean isRaw = false;

						final StreamFilter currentFilter=new StreamFilter();

						data= currentFilter.decodeFilters(DecodeParmsReader.read(pdfObject, this),data,imageDecodeParams,colors, bpc,objData);

						isRaw=currentFilter.isRaw();

						pdfObject.setRaw(isRaw);

					}catch(final Exception e){
						data=null;
						if (LogWriter.isOutput()){
							LogWriter.writeLog(PdfFileReader.strings[16]+e+ PdfFileReader.strings[15]);
						}
						encryptionOnData=false;
					}
					actualLength=1; //ensure no trimming
				}else if(data!=null && actualLength!=-1 && actualLength<data.length){

					/**
					 * trim data if needed
					 */
					if(data.length!=actualLength && actualLength >0){
						final byte[] adjusted =new byte[actualLength];
						System.arraycopy(data, 0, adjusted, 0, actualLength);
						data=adjusted;
					}else{
						if(data.length==1 && actualLength==0)
							data= new byte[0];
					}
				}

			}


			if(data!=null && cache){
				pdfObject.setDecodedStream(data);
			}

			if(fromFile && encryptionOnData){
				//data does not contain actual objectData, is read from file
				int rawDataLength=(int)new File(objData).length();
				data =new byte[rawDataLength];

				try (final BufferedInputStream objectData =new BufferedInputStream(new FileInputStream(objData))) {
					objectData.read(data);

				} catch (final Exception e) {

					if (LogWriter.isOutput())
						LogWriter.writeLog(PdfFileReader.strings[13]+e.getMessage());

				}

				if(actualLength!=1 && actualLength<data.length){
					final byte[] adjusted =new byte[actualLength];
					System.arraycopy(data, 0, adjusted, 0, actualLength);

					data=adjusted;
				}
			}

		}


		if(data==null)
			return null;

		final byte[] rawData=new byte[data.length];
		System.arraycopy(data,0,rawData,0,rawData.length);

		return rawData;
	}

	public int getKeyIndex(final Integer ref) {
		if(decrypter==null)
			return -1;
		else
			return decrypter.getKeyIndex(ref);
	}

	/**
	 * read stream data and write to file
	*/
	public void writeStreamToFile(final File tmpFile,long pointer,final int length) throws Exception {
		seekTo(pointer);

		boolean byteNotWhiteSpace=false;
		boolean byteNewLine=false;

		final BufferedOutputStream mediaStream=new BufferedOutputStream(new FileOutputStream(tmpFile));
		int size=-1;
		int lfCount=0;
		int mediaLengthCount=0;
		if(size<1)
			size=128;

		int count=0;
		int bufferSize=size;
		byte[] stream=new byte[bufferSize];

		byte[] rawData= null;

		try {
			int i=size-1;
			int startCount =-size;

			while(true){

				i++;
				if(i==size){
					final long position=getPosition();
					if(pointer==-1)
						pointer=position;

					if(position+size>fileLength)
						size=(int)(fileLength-position);
					size += 6;
					rawData =new byte[size];

					fileStream.read(rawData);

					//reset values and start from beginning
					startCount += i;
					i=0;

				}

				final byte nextByte=rawData[i];

				//write once stream data has started (ignoring leading line breaks)
				if(byteNewLine && (byteNotWhiteSpace || (nextByte!=13 && nextByte!=10))){

					mediaStream.write(nextByte);

					byteNotWhiteSpace =true;

					mediaLengthCount++;
				}

				//check for start of stream data
				if (lfCount <6 && nextByte ==StreamDecoder.STREAM_MARKER[lfCount] ) {

					lfCount++;

					if (lfCount == 6)
						byteNewLine = true;


				}else
					lfCount =0;

				//stop once all bytes written
				if(mediaLengthCount>=length)
					break;

				stream[count]=nextByte;

				count++;

				if(count==bufferSize){
					if(bufferSize<2097152)
						bufferSize *= 2;
					else
						bufferSize += 100000;

					final byte[] newStream=new byte[bufferSize];
					System.arraycopy(stream, 0, newStream, 0, stream.length);
					stream=newStream;
				}
			}

		} catch (final Exception e) {
			e.printStackTrace();
			if (LogWriter.isOutput())
				LogWriter.writeLog(PdfFileReader.strings[20]+e+ PdfFileReader.strings[19]);

		}

		if(mediaStream!=null){
			mediaStream.flush();
			mediaStream.close();
		}

	}

	/**
	 * read raw stream data and write to file
	 */
	public void writeRawStreamToFile(final File tmpFile,long pointer) throws Exception {
		seekTo(pointer);

		boolean byteNotWhiteSpace=false;

		final BufferedOutputStream mediaStream=new BufferedOutputStream(new FileOutputStream(tmpFile));
		int size=-1;
		int lfCount=0;
		boolean byteNewLine=false;
		final int streamLength=size;
		int mediaLengthCount=0;
		boolean endstreamFound=false;
		if(size<1)
			size=128;

		int count=0;
		int bufferSize=size;
		byte[] stream=new byte[bufferSize];

		int endObjMarker=0;
		int endStreamMarker=0;

		byte[] rawData= null;

		try {

			int i=size-1;
			int startCount =-size;

			while(true){

				i++;
				if(i==size){
					final long position=getPosition();
					if(pointer==-1)
						pointer=position;

					if(position+size>fileLength)
						size=(int)(fileLength-position);
					size += 6;
					rawData =new byte[size];

					fileStream.read(rawData);

					//reset values and start from beginning
					startCount += i;
					i=0;

				}

				final byte nextByte=rawData[i];

				boolean ignoreByte = false;

				//check for end of object
				if(nextByte ==ObjectStreamReader.ENDOBJ_MARKER[endObjMarker])
					endObjMarker++;
				else
					endObjMarker=0;

				int endbjMarker=0;

				//write once stream data has started (ignoring leading line breaks)
				if(byteNewLine && (byteNotWhiteSpace || (nextByte!=13 && nextByte!=10))){
					mediaStream.write(nextByte);

					byteNotWhiteSpace =true;
				}

				//check for start of stream data
				if (lfCount <6 && nextByte ==StreamDecoder.STREAM_MARKER[lfCount] )
					lfCount++;
				else
					lfCount =0;

				if(!byteNewLine && lfCount == 6)
					byteNewLine = true;

				//check for end of stream data
				if (!endstreamFound) {
					if(streamLength!=-1 && nextByte ==StreamDecoder.ENDSTREAM_MARKER[endStreamMarker]){

						endStreamMarker++;

						if (endStreamMarker == 6)
							endstreamFound = true;

					}else{
						endStreamMarker =0;
					}
				}

				if(endObjMarker == 6 || endbjMarker == 4){

					if(!endstreamFound)
						break;

					endObjMarker=0;
				}

				if(endstreamFound && mediaLengthCount>=streamLength)
					break;

				if(!ignoreByte){
					stream[count]=nextByte;

					count++;

					if(count==bufferSize){
						if(bufferSize<2097152)
							bufferSize *= 2;
						else
							bufferSize += 100000;

						final byte[] newStream=new byte[bufferSize];
						System.arraycopy(stream, 0, newStream, 0, stream.length);
						stream=newStream;
					}
				}

				mediaLengthCount++;
			}

		} catch (final Exception e) {
			e.printStackTrace();
			if (LogWriter.isOutput())
				LogWriter.writeLog(PdfFileReader.strings[0]+e+ PdfFileReader.strings[1]);

		}

		if(mediaStream!=null){
			mediaStream.flush();
			mediaStream.close();
		}

	}

	void closeStream() throws IOException {
		if (fileStream != null) {
			fileStream.close();
			fileStream = null;
		}
	}
	public long getOffset(final int objectStreamRef) {
		return objectTable.elementAt(objectStreamRef);
	}
	public byte[] readBytesAt(final long streamStartRef, final int streamRef) {
		final byte[] streamData=new byte[streamRef];

		//reset pointer in file
		seekTo(streamStartRef);

		try {
			fileStream.read(streamData);
		} catch (final IOException e) {

			if (LogWriter.isOutput())
				LogWriter.writeLog(PdfFileReader.strings[10]+e.getMessage());

		}

		return streamData;
	}
	/**
	 * set certificate and private key to decode certificate encoded files
	 */
	public void setCertificate(final Certificate certificate, final PrivateKey privateKey){
		this.certificate=certificate;
		this.privateKey=privateKey;
	}

	/**
	 * close and tidy all open resources
	 */
	public void close() {

		if(decrypter!=null){
			decrypter.flush();
			decrypter.dispose();
		}

		if(decrypter!=null){
			decrypter.objectCache=null;
		}

		decrypter=null;

		currentObject=null;

		if (fileCache!=null) {
			fileCache=null;
		}

		objectTable=null;

		try {
			if (fileStream != null)
				fileStream.close();
		} catch (final IOException e) {

			if (LogWriter.isOutput())
				LogWriter.writeLog(PdfFileReader.strings[2]+e.getMessage());

		}
		fileStream=null;

		if(objectTable!=null)
			objectTable.dispose();
	}

	public final String readVersionLine() {

		String vString = "";

		//reset pointer in file
		seekTo(0);

		try {
			//get header info
			vString = fileStream.readLine();

			final int pos=vString.indexOf(PdfFileReader.strings[22]);
			if(pos!=-1)
				vString=vString.substring(pos+5);
		} catch (final Exception e) {

			if (LogWriter.isOutput())
				LogWriter.writeLog(PdfFileReader.strings[21]+e+ PdfFileReader.strings[23]);

		}

		return vString;
	}

	public void seekTo(final long seekpos) {
		try {
			if(seekpos<=fileStream.length())
				fileStream.seek(seekpos);
			else if (LogWriter.isOutput())
				LogWriter.writeLog(PdfFileReader.strings[8]);

		} catch (final Exception e) {

			if (LogWriter.isOutput())
				LogWriter.writeLog(PdfFileReader.strings[6] + e + PdfFileReader.strings[9] + seekpos +PdfFileReader.strings[7]);

		}
	}

	/**
	 * read position in stream
	 */
	private long getPosition() {

		long ptr=0;
		try {
			ptr = fileStream.getFilePointer();
		} catch (final Exception e) {

			if (LogWriter.isOutput())
				LogWriter.writeLog(PdfFileReader.strings[18]+e+ PdfFileReader.strings[17]);

		}
		return ptr;

	}

	/**
	 * workout if object compressed
	 */
	public final boolean isCompressed(final int ref, int offset) {

		return objectTable.isCompressed(ref);

	}

	/**
	 * get the Decrypter we use to decrypt file (or null if none)
	 */
	public Decrypter getDecrypter() {
		return this.decrypter;
	}

	public void setPassword(final String password){

		passwordBytes=password.getBytes();

		if(decrypter!=null)
			decrypter.setPassword(passwordBytes);
	}

	public byte[] getObjectData(final PdfObject pdfObject) {

		byte[] oD=null;

		//get the data of the object with its type
		final String objRef = pdfObject.getObjectRefAsString();
		final int ref = pdfObject.getObjectRefID();

		if(pdfObject.isDataExternal()){
			//get data encoded as stream
			oD= readStreamEntry(pdfObject,false,ref,0);

			if(oD==null){

				pdfObject.setFullyResolved(false);

				if (LogWriter.isOutput())
					LogWriter.writeLog(PdfFileReader.strings[4] + pdfObject.getObjectRefAsString() + PdfFileReader.strings[5]);

				return oD;
			}
		}

		final boolean compressed=objectTable.isCompressed(ref);

		pdfObject.setCompressedStream(compressed);

		if(compressed){
			oD=readFromObjectTable(pdfObject,objectTable);

		}else{
			//read standard text

			seekTo(objectTable.elementAt(ref));

			//decode data (if necessary) and return as array
			final char objReadType = objRef.charAt(0);

			//read normal object data
			if(objReadType =='<') { //its a dictionary
				oD =decoder.readStream(-1,pdfObject);
			}else if(objectLengths != null && !objectTable.isRefTableInvalid()) {

				if(ref >= 0 && ref < objectLengths.length && objectLengths[ref] != 0){
					oD =decoder.readStream(objectLengths[ref],pdfObject);
				}else{
					if (LogWriter.isOutput())
						LogWriter.writeLog(objRef + PdfFileReader.strings[3]);

					oD =new byte[0];
				}

			}else if (getPosition() == 0) {
				oD =new byte[0];

			}else{
				oD =decoder.readStream(-1,pdfObject);
			}

		}
		return oD;
	}

	private byte[] readFromObjectTable(final PdfObject pdfObject, final ObjectOffsetTable objectTable) {

		final int objectReference = pdfObject.getObjectRefID();

		//get data ref (at top)
		final int objectStreamRef=objectTable.elementAt(objectReference);

		/**
		 * extract the object in stream
		 */
		byte[] oD=null;

		String resolvedPos=null;
		int first=cachedStart;
		boolean fromCache=true;
		int minLoc=0;
		byte[] objData=cachedData;
		Map newOffsetMap=this.offsetMap, newLengthMap=lengthMap;

		PdfObject nextObj=null;

		if(this.offsetMap!=null)
			resolvedPos=(String) this.offsetMap.get(String.valueOf(objectReference));

		while(resolvedPos==null){

			if(nextObj!=null)
				currentObject = nextObj;
			else if(objectStreamRef!=cachedBlock){

				//indicate what is being decoded
				fromCache=false;

				//read data to follow object if required
				seekTo(objectTable.elementAt(objectStreamRef));

				final byte[] streamData= decoder.readStream(objectLengths[objectStreamRef],null); //get from stream

				//create Object to hold data
				currentObject = new CompressedObject(objectStreamRef,0);
				//decode the object
				new ObjectStreamReader(this).readDictionaryAsObject(currentObject, 0, streamData);
			}

			//read the object
			newOffsetMap=new HashMap();
			newLengthMap=new HashMap();

			//get /First variable
			first =currentObject.getInt(960643930);

			//get data block
			objData=currentObject.getDecodedStream();

			//create lookup tables and store them
			ObjectTableParser.extractObjectOffsets(newOffsetMap,newLengthMap,first,objData,objectStreamRef,objectTable);
			resolvedPos=(String) newOffsetMap.get(String.valueOf(objectReference));

			//get the block to follow
			nextObj=currentObject.getDictionary(894663815);

			if(nextObj==null)
				break;
		}

		//store values if not from cache
		if(!fromCache){
			cachedData=objData;
			cachedBlock=objectStreamRef;
			this.offsetMap=newOffsetMap;
			lengthMap=newLengthMap;
			cachedStart=first;
		}

		minLoc=first+Integer.parseInt(resolvedPos);

		//find end of stream to extract
		int maxLoc=objData.length; //assume end by default

		//see if we have valid values
		final String objectEnd=(String) newLengthMap.get(String.valueOf(objectReference));

		//change end if valid start and end values
		if(objectEnd!=null)
			maxLoc=first+Integer.parseInt(objectEnd);

		/**copy object across*/
		oD =copyObjectBytes(objData,minLoc,maxLoc);

		pdfObject.setInCompressedStream(true);

		return oD;

	}

	/**
	 * read stream data for object
	 */
	public byte[] readStreamEntry(final PdfObject pdfObject, final boolean keepRaw, int objectReference, final int objectGeneration) {


		byte[] streamData=null;
		if(fileCache!=null)
			streamData=fileCache.getCachedStream(objectReference);

		if(streamData==null){

			if(keepRaw){

				streamData= readStreamEntry(pdfObject,objectReference,objectGeneration);

			}else{
				//read offset to data in stream
				final long streamStartRef=objectTable.elementAt(objectReference);

				// reset pointer in file
				seekTo(streamStartRef);

				if(objectLengths==null || objectTable.isRefTableInvalid())
					streamData=decoder.readStream(-1,pdfObject);
				else if(objectReference < 0 || objectReference >= objectLengths.length)
					return null;
				else
					streamData = decoder.readStream(objectLengths[objectReference], pdfObject);
			}
		}

		//skip obj or endobj at start of data
		int ignoreLine=0;
		if(streamData.length>15){
			for(int ss=0;ss<10;ss++){
				if(streamData[ss]==111 && streamData[ss+1]==98 && streamData[ss+2]==106){
					break;
				}else if(streamData[ss]==101 && streamData[ss+1]==110 && streamData[ss+2]==100 && streamData[ss+3]==111 && streamData[ss+4]==98 && streamData[ss+5]==106){
					ignoreLine=ss+6;

					decoder.endObjFound = true;

					break;
				}
			}
		}

		//skip leading white space
		int ss=ignoreLine;
		while(streamData[ss]==10 || streamData[ss]==12 || streamData[ss]==32){
			ss++;
		}

		if(ss>0){
			final byte[] adjusted =new byte[streamData.length-ss];
			System.arraycopy(streamData,ss,adjusted,0,adjusted.length);
			streamData=adjusted;
		}

		return streamData;

	}

	/**
	 * read stream from cross-reference table entry
	 */
	private byte[] readStreamEntry(final PdfObject pdfObject, final int objectReference, final int generation) {

		/**
		 * extract the stream
		 */
		//find start of stream
		int objectStreamRef = objectTable.elementAt(objectReference);
		String resolvedPos=null;
		int first=cachedStart;
		boolean fromCache=true;
		int minLoc=0;
		byte[] objData=cachedData;
		Map newOffsetMap=this.offsetMap, newLengthMap=lengthMap;

		if(this.offsetMap!=null)
			resolvedPos=(String) this.offsetMap.get(String.valueOf(objectReference));

		/**
		 * check correct one found and read back if not and nested file
		 */
		int oldStreamRef=-1;
		while(resolvedPos==null){

			fromCache=false;

			//stop if the same block would be read again
			if(oldStreamRef==objectStreamRef)
				throw new RuntimeException(strings[28]);

			//move to stream
			try {
				fileStream.seek(objectTable.elementAt(objectStreamRef));
			} catch (final IOException e) {

				if (LogWriter.isOutput())
					LogWriter.writeLog(PdfFileReader.strings[31]+e+ PdfFileReader.strings[30]);

			}

			oldStreamRef=objectStreamRef;

			final byte[] streamData= decoder.readStream(objectLengths[objectStreamRef],null); //get from stream

			//create Object to hold data
			final String objKey=objectStreamRef+" "+generation+ PdfFileReader.strings[29];
			final PdfObject xrefStm= new CompressedObject(objKey);

			//decode the object
			new ObjectStreamReader(this).readDictionaryAsObject(xrefStm, 0, streamData);

			//read the object
			newOffsetMap=new HashMap();
			newLengthMap=new HashMap();

			//get /First variable
			first =xrefStm.getInt(960643930);

			//get data block
			objData=xrefStm.getDecodedStream();

			//create lookup tables and store them
			ObjectTableParser.extractObjectOffsets(newOffsetMap,newLengthMap,first,objData,objectStreamRef,objectTable);
			resolvedPos=(String) newOffsetMap.get(String.valueOf(objectReference));

			//get the block to follow
			final PdfObject nextObj=xrefStm.getDictionary(894663815);

			if(nextObj!=null){
				final String next=nextObj.getObjectRefAsString();
				if(next!=null){
					//get next block id
					objectStreamRef=Integer.parseInt(next.substring(0,next.indexOf(32)));

				}
			}

		}

		//store values if not from cache
		if(!fromCache){
			cachedData=objData;
			this.offsetMap=newOffsetMap;
			lengthMap=newLengthMap;
			cachedStart=first;

		}
		minLoc=first+Integer.parseInt(resolvedPos);

		//find end of stream to extract
		int maxLoc=objData.length; //assume end by default

		//see if we have valid values
		final String objectEnd=(String) newLengthMap.get(String.valueOf(objectReference));

		//change end if valid start and end values
		if(objectEnd!=null)
			maxLoc=first+Integer.parseInt(objectEnd);

		/**copy object across*/
		final byte[] oD =copyObjectBytes(objData,minLoc,maxLoc);

		pdfObject.setInCompressedStream(true);

		return oD;

	}

	private static byte[] copyObjectBytes(final byte[] objData, final int minLoc, int maxLoc) {
		if(maxLoc>objData.length)
			maxLoc=objData.length;
		if(minLoc<0 || minLoc>maxLoc)
			return new byte[0];
		final byte[] oD=new byte[maxLoc-minLoc];
		System.arraycopy(objData,minLoc,oD,0,oD.length);
		return oD;
	}

	public byte[] readObjectData(final PdfObject pdfObject) {

		/**now read any data*/
		final byte[][] root= pdfObject.getKeyArray(1216184967);

		byte[] data=new byte[0],combinedData=new byte[0];

		//decode and add data from all objects
		if(root!=null && root.length>0 && root[0]!=null){

			if(root!=null){

				final int count=root.length;
				for(int i=0;i<count;i++){
					final PdfObject dataObj=new StreamObject(new String(root[i]));
					dataObj.setDataExternal(pdfObject.isDataExternal());

					//read the data
					readObject(dataObj);

					data=dataObj.getDecodedStream();

					if(i==0 && data!=null){
						combinedData = data;
					}else  {

						combinedData=appendBytes(combinedData,data);

					}

				}
			}

		}

		return combinedData;
	}

	static byte[] appendBytes(final byte[] data, final byte[] data_2) {
		byte[] combinedData;
		if(data_2!=null){
			//add space first
			int length=data.length+1;

			int data2Max=data_2.length;
			if(data2Max<=0) //check for 0 set
				return data;

			while(data_2[data2Max-1]==0){ //trailing zero must not be added to string
				data2Max--;
			}


			//readjust to new length so it includes spacer and new number of bytes
			final byte[] adjusted =new byte[length];
			System.arraycopy(data, 0, adjusted, 0, length-1);
			adjusted[length-1]=32;

			length=length+data2Max;
			combinedData =new byte[length];
			System.arraycopy(adjusted, 0, combinedData, 0, adjusted.length);
			System.arraycopy(data_2, 0, combinedData, adjusted.length, data2Max);

		}else
			combinedData = data;

		return combinedData;
	}

	public final PdfObject loadObject(final PdfObject pdfObject) throws PdfException {

		final PdfObject xref_obj= crossRef.readReferenceTable(pdfObject,this, decoder);

		final PdfObject encrypt= crossRef.getEncryptObject();
		if(encrypt!=null)
			initDecrypter(encrypt);

		objectLengths= objectTable.calculateObjectLength((int)fileLength);

		return xref_obj;
	}

	/**
	 * setup the decryption table for later use
	 */
	public void initDecrypter(final PdfObject encrypt) throws PdfSecurityException {

		try {
			final byte[] ID= crossRef.getID();

			/**store values and create cipher object*/
			if(certificate!=null)
				decrypter= new Decrypter(ID,certificate,privateKey);
			else
				decrypter= new Decrypter(ID,passwordBytes);

			if(encryptDict ==null){
				encryptDict =new EncryptionObject(new String(encrypt.getUnresolvedData()));

				readObject(encryptDict);
			}

			//pass Encrypt dictionary to decrypter
			decrypter.readEncryptionObject(encryptDict);

		}
		catch(final Error e){

			if (LogWriter.isOutput())
				LogWriter.writeLog(PdfFileReader.strings[25]+e);

			throw new RuntimeException(PdfFileReader.strings[24]);
		}

	}

	private static final String[] strings;

	static {
		final String[] encoded = {
			"", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", ""
		};
		final String[] decoded = new String[32];
		for (int index = 0; index < encoded.length; index++) {
			decoded[index] = decodeString(encoded[index]);
		}
		strings = decoded;
		BUFFER_SIZE = 16384;
	}

	private static String decodeString(final String value) {
		final char[] chars = value.toCharArray();
		int pos = 0;
		do {
			final int mask;
			switch (pos % 5) {
				case 0:
					mask = 50;
					break;
				case 1:
					mask = 108;
					break;
				case 2:
					mask = 110;
					break;
				case 3:
					mask = 49;
					break;
				default:
					mask = 38;
					break;
			}
			chars[pos] = (char) (chars[pos] ^ mask);
			pos++;
		} while (pos < chars.length);
		return new String(chars).intern();
	}

}
