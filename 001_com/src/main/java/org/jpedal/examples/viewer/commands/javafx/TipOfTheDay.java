/*
 * Builds and shows a modal tip dialog. show gathers tip resource paths into a static list, then
 * initDialog lays out a title row, a WebView and a button row in one shared BorderPane and opens
 * the dialog. All state is static, so the list, index, engine and checkbox are shared with the
 * handlers in this package through the package-private accessors. The startup checkbox is set from
 * a stored property, and ShowTipsHandler writes its state back on each toggle.
 */
package org.jpedal.examples.viewer.commands.javafx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Modality;

import org.jpedal.examples.viewer.gui.javafx.dialog.FxDialog;
import org.jpedal.examples.viewer.utils.PropertiesStore;
import org.jpedal.examples.viewer.gui.FxGui;

public class TipOfTheDay {

    private static final String[] strings;

    static {
        strings = new String[15];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        strings[7] = decode("");
        strings[8] = decode("");
        strings[9] = decode("");
        strings[10] = decode("");
        strings[11] = decode("");
        strings[12] = decode("");
        strings[13] = decode("");
        strings[14] = decode("");
    }

    private static FxDialog wrapper;

    /**
     * Only collectTips fills this list, and it adds entries without removing any, so the contents
     * last for the life of the class.
     */
    private static final List tips = new ArrayList();

    private static final BorderPane display = new BorderPane();

    private static WebEngine webEngine;

    private static int currentTipIndex;

    private static final CheckBox chkShowOnStartup = new CheckBox(strings[14]);

    public static void show(Object[] file, FxGui window, PropertiesStore properties) {

        // A non-null file argument shows nothing; only null opens the dialog.
        if (file != null) return;

        try {
            collectTips(strings[9]);
        } catch (IOException e) {
            // A failure while reading tips is printed, and the dialog is still built from whatever
            // entries the list already holds.
            e.printStackTrace();
        }

        initDialog(properties);

    }

    private static void initDialog(final PropertiesStore properties) {
        buildContent();
        buildButtons();

        final String showOnStartup = properties.getValue(strings[6]);
        // An empty stored value leaves the checkbox as it is; otherwise the checkbox is ticked
        // only when the value equals strings[5].
        if (!showOnStartup.isEmpty())
            chkShowOnStartup.setSelected(showOnStartup.equals(strings[5]));

        chkShowOnStartup.setOnAction(new ShowTipsHandler(properties));

        wrapper.show();
    }

    private static void buildContent() {
        wrapper = new FxDialog(null, Modality.APPLICATION_MODAL, display, 500, 400);
        wrapper.setTitle(strings[13]);


        final HBox titleBox = new HBox();
        final Label title = new Label(strings[11], new ImageView(new Image(strings[10])));

        titleBox.getChildren().addAll(title);
        titleBox.setPadding(new Insets(10, 0, 20, 10));
        display.setTop(titleBox);


        final VBox tipBox = new VBox();

        // The list must not be empty here, because Random.nextInt needs a positive bound; with 12
        // tips the start index is one of 0 to 11.
        currentTipIndex = new Random().nextInt(tips.size());

        final WebView view = new WebView();
        webEngine = view.getEngine();

        // The first page comes from the fixed resource strings[12], not from the tips list;
        // currentTipIndex is only kept for callers of the accessors.
        final URL tipPath = TipOfTheDay.class.getResource(strings[12]);
        webEngine.load(tipPath.toExternalForm());

        tipBox.getChildren().addAll(view);
        tipBox.setAlignment(Pos.CENTER);
        tipBox.setPadding(new Insets(0, 10, 20, 10));

        display.setCenter(tipBox);

    }

    private static void buildButtons() {
        final HBox btnBox = new HBox();
        final Button closeBtn = new Button(strings[8]);
        closeBtn.setOnAction(new CloseTipsHandler());

        final Button prevTips = new Button(strings[7]);
        prevTips.setOnAction(new PreviousTipHandler());

        chkShowOnStartup.setAlignment(Pos.BOTTOM_LEFT);
        chkShowOnStartup.setPadding(new Insets(0, 0, 10, 10));

        final Region region = new Region();
        // The growing empty region takes all spare width, which pushes the checkbox to the left
        // edge and the two buttons to the right.
        HBox.setHgrow(region, Priority.ALWAYS);

        btnBox.getChildren().addAll(chkShowOnStartup, region, prevTips, closeBtn);

        btnBox.setAlignment(Pos.BOTTOM_RIGHT);

        btnBox.setPadding(new Insets(0, 10, 10, 0));

        btnBox.setSpacing(10);

        display.setBottom(btnBox);

    }

    private static void collectTips(final String file) throws IOException {

        final URL url = TipOfTheDay.class.getResource(file);
        final String urlStr = url.toString();

        // URLs with this prefix are cast to JarURLConnection, so the prefix must mark a jar URL or
        // the cast fails.
        if (urlStr.startsWith(strings[4])) {

            final JarURLConnection conn = (JarURLConnection) url.openConnection();

            final JarFile jar = conn.getJarFile();

            final Enumeration en = jar.entries();

            while (en.hasMoreElements()) {
                final JarEntry entry = (JarEntry) en.nextElement();
                final String name = entry.getName();
                // The whole jar is scanned, not only the entries under file. An entry is kept only
                // if it is not a directory, its name contains strings[2] and it ends with
                // strings[3].
                if (entry.isDirectory() || !name.contains(strings[2]))
                    continue;

                if (name.endsWith(strings[3])) {
                    // Jar entry names have no leading slash, so one is added to make the path
                    // absolute for Class.getResource.
                    tips.add('/' + name);
                }
            }
        } else {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // Outside a jar, the resource is read as text with one entry name per line. A
                // dotted name that ends in neither suffix is skipped and not searched as a folder.
                // For file /t, a matching line a.b is added as /t/a.b, and a line sub is searched
                // as /t/sub.
                if (line.indexOf('.') != -1) {

                    if (line.endsWith(strings[1]) || line.endsWith(strings[0]))
                        tips.add(file + '/' + line);
                } else {
                    // entries without an extension are treated as sub-folders
                    collectTips(file + '/' + line);
                }

            }

            reader.close();
        }
    }


    static CheckBox getShowOnStartup() {
        return chkShowOnStartup;
    }

    static int getIndex() {
        return currentTipIndex;
    }

    static List getTips() {
        return tips;
    }

    /**
     * Returns the old value and then steps forward, so from 3 it returns 3 and leaves 4. No range
     * check is made, so callers must keep the index within the list.
     */
    static int nextIndex() {
        return currentTipIndex++;
    }

    static int setIndex(int idx) {
        return currentTipIndex = idx;
    }

    static WebEngine getEngine() {
        return webEngine;
    }

    /**
     * Follows the same post-decrement rule, so from 0 it returns 0 and leaves -1.
     */
    static int previousIndex() {
        return currentTipIndex--;
    }

    // XOR each character with a repeating five-value key
    private static String decode(final String value) {
        final char[] charArray = value.toCharArray();
        int i = 0;
        do {
            charArray[i] ^= (char) ((i % 5 == 0) ? 116 : ((i % 5 == 1) ? 39 : ((i % 5 == 2) ? 33 : ((i % 5 == 3) ? 6 : 74))));
            i++;
        } while (i < charArray.length);
        return new String(charArray).intern();
    }
}
