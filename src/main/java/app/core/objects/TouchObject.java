/*
 * Models one button on a page grid: its label, icon file name, colours, text layout, spans,
 * initial states, tap actions, events and two optional hold actions. fromJson and toJson convert
 * it to and from JSON. Reading accepts both the older long keys and the short keys; when both are
 * present the short key wins. toJson can embed the icon files of the actions as base64, and
 * fromJson writes those icons back into new, freshly stamped files and renames the references in
 * the actions to match. handleDifference and resetToDefault send per-property change packages to
 * the device through DeviceUpdateWithPackageThread. safeRemoveImages deletes icon files only when
 * imageStillInUse, which scans every page through PageManager, finds no other user.
 */
package app.core.objects;

import app.categories.utility.actions.CopyImageToClipboardAction;
import app.categories.visuals.ChangeButtonVisualsAction;
import app.core.api.Api;
import app.core.api.PageManager;
import app.core.api.actions.ActionFactory;
import app.core.api.actions.BaseAction;
import app.core.connection.DeviceUpdateWithPackageThread;
import app.core.logging.Logger;
import app.sdk.PluginVisualsChangeAction;
import app.utils.ColorUtil;
import app.utils.FileUtil;

import com.google.common.io.Files;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;

import javax.imageio.ImageIO;
import javax.xml.bind.DatatypeConverter;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mutable button model shared by the editor, serialization and device sync. Every instance starts
 * with the defaults set in the constructor. Its lists are live and are handed out by reference
 * from the getters.
 */
public class TouchObject {
    // Default touch-object button properties
    public static final Color DEFAULT_BACKGROUND_COLOR = ColorUtil.GREY2F2F2F;
    public static final Color DEFAULT_FOREGROUND_COLOR = Color.WHITE;
    public static final boolean DEFAULT_BOOL_STATE = false;
    public static final int DEFAULT_COUNTER_STATE = 0;
    public static final String DEFAULT_STRING_STATE = "";
    /**
     * A text size of -1 is what the constructor and resetToDefault store. This class only stores
     * it, sends it and compares it; it never interprets it.
     */
    public static final int DEFAULT_TEXT_SIZE = -1;



    // Text position public CONSTs
    public static final int TEXT_POSITION_TOP = 1;
    /**
     * Text positions use 1 to 3 and alignments use 4 to 6, so the two ranges never overlap. The
     * setters store any int without checking it.
     */
    public static final int TEXT_POSITION_MIDDLE = 2;
    public static final int TEXT_POSITION_BOTTOM = 3;
    
    // Text alignment CONSTs
    public static final int TEXT_ALIGN_LEFT = 4;
    public static final int TEXT_ALIGN_CENTER = 5;
    public static final int TEXT_ALIGN_RIGHT = 6;
    
    /**
     * These gradient directions reuse the values 1 to 3, the same numbers as TEXT_POSITION_*. Only
     * the field a value sits in tells which meaning it has.
     */
    public static final int BG_GRADIENT_VERTICAL = 1;
    public static final int BG_GRADIENT_HORIZONTAL = 2;
    public static final int BG_GRADIENT_DIAGONAL = 3;
    
    // JSON fields as CONST
    private static final String KEY_TITLE = "KEY_TITLE";
    /**
     * None of these long-form keys is ever written. fromJson reads KEY_TITLE, KEY_IMAGE_NAME and
     * KEY_ACTIONS as fallbacks, and it reads the colour, transparency, stretch, position and
     * rounding keys before the short keys overwrite them.
     */
    private static final String KEY_IMAGE_NAME = "KEY_IMAGE_NAME";
    private static final String KEY_ACTIONS = "KEY_ACTIONS";
    private static final String KEY_BASE64_IMAGE = "KEY_BASE64_IMAGE";
    private static final String KEY_BACKGROUND_COLOR = "KEY_BACKGROUND_COLOR";
    private static final String KEY_TEXT_COLOR = "KEY_TEXT_COLOR";
    private static final String KEY_BACKGROUND_IS_TRANSPARENT = "KEY_BACKGROUND_IS_TRANSPARENT";
    private static final String KEY_IS_ICON_STRETCHED = "KEY_IS_ICON_STRETCHED";

    private static final String KEY_TEXT_POSITION = "KEY_TEXT_POSITION";
    private static final String KEY_BACKGROUND_IS_ROUNDED =  "KEY_BACKGROUND_IS_ROUNDED";
    
    // JSON existing field as new short JSON access
    public static final String KEY_PERF_ACTIONS = "A";
    /**
     * These four keys are public, unlike the other short keys, so code outside this class can
     * address the action, event and hold entries of the JSON directly.
     */
    public static final String KEY_PERF_EVENTS = "E";
    public static final String KEY_PERF_HOLD_ACTIONS = "HA";
    public static final String KEY_PERF_HOLD_VISUAL_CHANGE = "HCV";

    private static final String KEY_PERF_TITLE = "T";
    private static final String KEY_PERF_TEXT_COLOR = "TC";
    private static final String KEY_PERF_TEXT_POSITION = "TP";
    private static final String KEY_PERF_TEXT_ALIGNMENT = "TA";
    private static final String KEY_PERF_TEXT_SIZE = "TS";
    private static final String KEY_PERF_USE_TEXT_SHADOW = "ITS";
    
    /**
     * Short keys used by toJson and fromJson. A key left out of the input keeps the value set by
     * the constructor.
     */
    private static final String KEY_PERF_IMAGE_NAME = "I";
    private static final String KEY_PERF_BASE64_IMAGE = "B64I";
    /**
     * Holds an array of objects, each with "imageName" and "base64". toJson writes it only when
     * addAllIcons is true, and fromJson turns each entry back into a file.
     */
    private static final String KEY_PERF_EXPORTED_ICONS = "EXP";
    
    private static final String KEY_PERF_IS_ICON_STRETCHED = "IiS";
    private static final String KEY_PERF_BACKGROUND_COLOR = "BG";
    private static final String KEY_PERF_BACKGROUND_ENDCOLOR = "BE";
    private static final String KEY_PERF_BACKGROUND_DIRECTION = "BD";
    private static final String KEY_PERF_BACKGROUND_IS_TRANSPARENT = "BiT";
    private static final String KEY_PERF_BACKGROUND_IS_ROUNDED = "BiR";
    private static final String KEY_PERF_BUTTON_ID = "id";
    private static final String KEY_PERF_SELECTED_GRAPHICS_UPGRADE_ID = "GUid";
    private static final String KEY_PERF_SELECTED_GRAPHICS_UPGRADE_DATA = "GUdata";

    /**
     * Spans are stored as given. getButtonStyle, handleDifference and swapColumnsAndRows pass them
     * on without range checks.
     */
    private static final String KEY_PERF_BUTTON_COLUMN_SPAN = "COLS";
    private static final String KEY_PERF_BUTTON_ROWS_SPAN = "ROWS";
    private static final String KEY_PERF_BUTTON_INITIAL_STATE_BOOL = "inB";
    private static final String KEY_PERF_BUTTON_INITIAL_STATE_STRING = "inS";
    private static final String KEY_PERF_BUTTON_INITIAL_STATE_COUNTER = "inC";
    private static final String KEY_PERF_FONT_FAMILY = "FF";
    /**
     * Written only by toJsonForMobile. fromJson never reads it; it recomputes the flag from the
     * action and event types instead.
     */
    private static final String KEY_NEED_ANIMATION_LAYER = "NAL";

    /**
     * Set from Api.getUniqueId on construction. fromJson replaces it with the "id" value when
     * present, copy(false) keeps it, and recreateId draws a new one.
     */
    private String id;

    // FIELDS
    private String title;
    /**
     * Plain file name relative to the icons directory. setImage clears it to "" when the file is
     * not found there.
     */
    private String imageName;
    /**
     * cleanup sets both lists to null. Only clearActions and clearEvents check for null; every
     * other member iterates or appends without a check and expects the lists to be present.
     */
    private ArrayList<BaseAction> actions;
    private ArrayList<BaseAction> events;
    private BaseAction holdAction;
    /**
     * safeRemoveImages and the icon import in fromJson cast this to ChangeButtonVisualsAction. It
     * must be either null or of that type for those paths to work.
     */
    private BaseAction holdChangeVisualAction;
    private Color backgroundColor;
    private Color textColor;
    private Color backgroundEndColor;
    private boolean isBackgroundTransparent;
    private boolean isIconStretched;
    private boolean hasRoundedCorners;
    private boolean useTextShadow;
    
    /**
     * textPosition takes TEXT_POSITION_*, textAlignment takes TEXT_ALIGN_*, and
     * backgroundDirection takes BG_GRADIENT_*. textSize -1 is the default.
     */
    private int textPosition;
    private int textAlignment;
    private int textSize;
    private int backgroundDirection;

    /**
     * Starting values sent with the button. handleDifference does not compare them, so changing
     * them produces no device package.
     */
    private boolean initialBooleanState;
    private String initialStringState;
    private int initialCounterState;
    
    // SPANNING
    private int spanColumns;
    /**
     * The default span is 1 by 1. isEmpty treats any other span as content.
     */
    private int spanRows;
    /**
     * A value of -1 means no graphics upgrade is chosen. isEmpty and isUndefined both treat -1 as
     * unset.
     */
    private int graphicsUpgradeId = -1;
    private String graphicsUpgradeData = "";
    private String fontFamily = "Default";

    /**
     * Editor selection flag only. toJson, toJsonForMobile and copy all leave it out.
     */
    private boolean isSelected;

    /**
     * Calls cleanUp on every action and event, then drops the lists and both hold actions. The
     * hold actions are released without cleanUp being called on them. After this, only the clear
     * methods can be called without the lists being present.
     */
    public void cleanup()
    {
        clearActions();
        clearEvents();
        this.actions = null;
        this.events = null;
        this.holdAction = null;
        this.holdChangeVisualAction = null;
    }

    /**
     * Empties both lists after cleaning up their actions, but keeps the lists themselves. The
     * object stays usable, and both hold actions stay untouched.
     */
    public void softCleanup() {
        clearActions();
        clearEvents();
    }

    /**
     * Becomes true when fromJson loads, or toJson writes, any PluginVisualsChangeAction among the
     * actions or events. Nothing in this class sets it back to false, and copy does not carry it
     * over.
     */
    private boolean needAnimationLayer=false;
    

    /**
     * These defaults are the same values resetToDefault restores. A new button has a transparent,
     * rounded background with white centred text and no image.
     */
    public TouchObject() {
        this.id = Api.getUniqueId();
        actions = new ArrayList<>();
        events = new ArrayList<>();
        holdAction = null;
        holdChangeVisualAction = null;
        title = "";
        imageName = "";
        backgroundColor = DEFAULT_BACKGROUND_COLOR;
        this.backgroundEndColor = DEFAULT_BACKGROUND_COLOR;
        backgroundDirection = BG_GRADIENT_VERTICAL;
        textColor = DEFAULT_FOREGROUND_COLOR;
        isBackgroundTransparent = true;
        isIconStretched = false;
        this.hasRoundedCorners = true;
        this.textPosition = TEXT_POSITION_MIDDLE;
        this.initialBooleanState = DEFAULT_BOOL_STATE;
        this.initialStringState = DEFAULT_STRING_STATE;
        this.initialCounterState = DEFAULT_COUNTER_STATE;
        this.spanColumns = 1;
        this.spanRows = 1;

        textAlignment = TEXT_ALIGN_CENTER;
        textSize = DEFAULT_TEXT_SIZE;
        useTextShadow = true;
        this.isSelected = false;
        this.graphicsUpgradeId = -1;
        this.graphicsUpgradeData = "";
        this.fontFamily = "Default";
    }


    /**
     * The key lookups below run in a fixed order. The title and the actions array are required,
     * because getString and getJSONArray throw when neither key form is present, while every other
     * key is optional. Any exception leaves this method; fromJsonString catches it and returns
     * null.
     */
    public static TouchObject fromJson(JSONObject jsonObject) {
        // The image name goes through setImage, which clears it when the file does not exist in
        // the icons directory. A button loaded on a machine without its icon file therefore ends
        // up with an empty image name.
        TouchObject touch = new TouchObject();
        
        // From KEY_TITLE or KEY_PERF_TITLE
        if(jsonObject.has(KEY_PERF_TITLE)) touch.setTitle(jsonObject.getString(KEY_PERF_TITLE));
        else touch.setTitle(jsonObject.getString(KEY_TITLE));
        
        // From KEY_IMAGE_NAME or KEY_PERF_IMAGE_NAME
        if(jsonObject.has(KEY_PERF_IMAGE_NAME)) touch.setImage(jsonObject.getString(KEY_PERF_IMAGE_NAME));
        else if(jsonObject.has(KEY_IMAGE_NAME)) touch.setImage(jsonObject.getString(KEY_IMAGE_NAME));
        else touch.setImage("");
        
        
        // Legacy keys are applied first and the short keys further down overwrite them. If both
        // "KEY_TEXT_COLOR" and "TC" are present, "TC" wins. Colours are built with the alpha flag
        // set, so the ARGB int that getRGB wrote comes back unchanged; opaque white, for example,
        // is stored as -1.
        if (jsonObject.has(KEY_BACKGROUND_COLOR)) {
            touch.setBackgroundColor(new Color(jsonObject.getInt(KEY_BACKGROUND_COLOR), true));
        }
        if (jsonObject.has(KEY_TEXT_COLOR)) {
            touch.setTextColor(new Color(jsonObject.getInt(KEY_TEXT_COLOR), true));
        }
        if (jsonObject.has(KEY_BACKGROUND_IS_TRANSPARENT)) {
            touch.setBackgroundTransparency(jsonObject.getBoolean(KEY_BACKGROUND_IS_TRANSPARENT));
        }
        if (jsonObject.has(KEY_PERF_BACKGROUND_DIRECTION)) {
            touch.setBackgroundDirection(jsonObject.getInt(KEY_PERF_BACKGROUND_DIRECTION));
        }
        if (jsonObject.has(KEY_IS_ICON_STRETCHED)) {
            touch.setIsIconStretched(jsonObject.getBoolean(KEY_IS_ICON_STRETCHED));
        }
        if (jsonObject.has(KEY_TEXT_POSITION)) {
            touch.setTextPosition(jsonObject.getInt(KEY_TEXT_POSITION));
        }
        if (jsonObject.has(KEY_BACKGROUND_IS_ROUNDED)) {
            touch.setRoundedCorners(jsonObject.getBoolean(KEY_BACKGROUND_IS_ROUNDED));
        }
        if(jsonObject.has(KEY_PERF_TEXT_ALIGNMENT)){
            touch.setTextAlignment(jsonObject.getInt(KEY_PERF_TEXT_ALIGNMENT));
        }
        if(jsonObject.has(KEY_PERF_USE_TEXT_SHADOW)){
            touch.setUseTextShadow(jsonObject.getBoolean(KEY_PERF_USE_TEXT_SHADOW));
        }
        if(jsonObject.has(KEY_PERF_FONT_FAMILY)){
            touch.setFontFamily(jsonObject.getString(KEY_PERF_FONT_FAMILY));
        }
        
        // NEW JSON KEYS GETTERS ---------------------------------------------------------------------------

        if(jsonObject.has(KEY_PERF_BACKGROUND_COLOR)){
            // The short-key block overrides any legacy value read above.
            touch.setBackgroundColor(new Color(jsonObject.getInt(KEY_PERF_BACKGROUND_COLOR), true));
        }
        if(jsonObject.has(KEY_PERF_TEXT_COLOR)){
            touch.setTextColor(new Color(jsonObject.getInt(KEY_PERF_TEXT_COLOR), true));
        }
        if(jsonObject.has(KEY_PERF_BACKGROUND_IS_TRANSPARENT)){
            touch.setBackgroundTransparency(jsonObject.getBoolean(KEY_PERF_BACKGROUND_IS_TRANSPARENT));
        }
        if(jsonObject.has(KEY_PERF_IS_ICON_STRETCHED)){
            touch.setIsIconStretched(jsonObject.getBoolean(KEY_PERF_IS_ICON_STRETCHED));
        }
        if(jsonObject.has(KEY_PERF_TEXT_POSITION)){
            touch.setTextPosition(jsonObject.getInt(KEY_PERF_TEXT_POSITION));
        }
        if(jsonObject.has(KEY_PERF_BACKGROUND_IS_ROUNDED)){
            touch.setRoundedCorners(jsonObject.getBoolean(KEY_PERF_BACKGROUND_IS_ROUNDED));
        }
        // Without an explicit end colour the gradient collapses to the start colour: the legacy
        // start colour is applied, then the short start colour if present. With neither, the end
        // colour keeps DEFAULT_BACKGROUND_COLOR. For example, {"BG": -16777216} yields an opaque
        // black start and end.
        if(jsonObject.has(KEY_PERF_BACKGROUND_ENDCOLOR)){
            touch.setBackgroundEndColor(new Color(jsonObject.getInt(KEY_PERF_BACKGROUND_ENDCOLOR), true));
        }
        else {
            // The legacy start colour is applied first and the short start colour after it, so the
            // short key has the final say here too.
            if (jsonObject.has(KEY_BACKGROUND_COLOR)) {
                touch.setBackgroundEndColor(new Color(jsonObject.getInt(KEY_BACKGROUND_COLOR), true));
            }
            if(jsonObject.has(KEY_PERF_BACKGROUND_COLOR)){
                touch.setBackgroundEndColor(new Color(jsonObject.getInt(KEY_PERF_BACKGROUND_COLOR), true));
            }
        }    

        // An id from the JSON replaces the fresh id drawn by the constructor, which keeps a saved
        // button's identity across loads.
        if(jsonObject.has(KEY_PERF_BUTTON_ID)){
            touch.setId(jsonObject.getString(KEY_PERF_BUTTON_ID));
        }

        // The initial states keep their DEFAULT_* values when their keys are absent.
        if(jsonObject.has(KEY_PERF_BUTTON_INITIAL_STATE_BOOL)) {
            touch.setInitialBooleanState(jsonObject.getBoolean(KEY_PERF_BUTTON_INITIAL_STATE_BOOL));
        }
        if(jsonObject.has(KEY_PERF_BUTTON_INITIAL_STATE_STRING)){
            touch.setInitialStringState(jsonObject.getString(KEY_PERF_BUTTON_INITIAL_STATE_STRING));
        }
        if(jsonObject.has(KEY_PERF_BUTTON_INITIAL_STATE_COUNTER)){
            touch.setInitialCounterState(jsonObject.getInt(KEY_PERF_BUTTON_INITIAL_STATE_COUNTER));
        }

        // Spans and text size are taken as stored, with no clamping.
        if(jsonObject.has(KEY_PERF_BUTTON_COLUMN_SPAN)){
            touch.setSpanColumns(jsonObject.getInt(KEY_PERF_BUTTON_COLUMN_SPAN));
        }
        if(jsonObject.has(KEY_PERF_BUTTON_ROWS_SPAN)){
            touch.setSpanRows(jsonObject.getInt(KEY_PERF_BUTTON_ROWS_SPAN));
        }
        
        if(jsonObject.has(KEY_PERF_TEXT_SIZE)){
            touch.setTextSize(jsonObject.getInt(KEY_PERF_TEXT_SIZE));
        }
        
        // Graphics upgrade fields stay at -1 and "" when their keys are absent.
        if(jsonObject.has(KEY_PERF_SELECTED_GRAPHICS_UPGRADE_ID)){
            touch.setGraphicsUpgradeId(jsonObject.getInt(KEY_PERF_SELECTED_GRAPHICS_UPGRADE_ID));
        }
        if(jsonObject.has(KEY_PERF_SELECTED_GRAPHICS_UPGRADE_DATA)){
            touch.setGraphicsUpgradeData(jsonObject.getString(KEY_PERF_SELECTED_GRAPHICS_UPGRADE_DATA));
        }
    
        
        // Get the actions from JSONArray
        JSONArray array;
        
        // "A" takes precedence over "KEY_ACTIONS". If neither is present, getJSONArray throws and
        // the whole load fails.
        if(jsonObject.has(KEY_PERF_ACTIONS)) array = jsonObject.getJSONArray(KEY_PERF_ACTIONS);
        else array = jsonObject.getJSONArray(KEY_ACTIONS);
        
        

        // Each element may be a string that holds an action's JSON, or a JSON object. The string
        // cast is tried first; a non-string element makes the cast throw, and the object is then
        // re-serialized and parsed again. An element that fails both ways is printed and skipped.
        for (int i = 0; i < array.length(); i++) {
            BaseAction action = null;
            try {
                action = ActionFactory.getActionFromJsonString((String) array.get(i));
            } catch (Exception e) {
                try{
                    action = ActionFactory.getActionFromJsonString(array.getJSONObject(i).toString());
                } catch(Exception err){
                    System.out.println("ERROR LOADING ACTIONS: " + err.getLocalizedMessage());
                }
            }
            finally{
                 // The finally block runs after either path. It adds only an action that was
                 // actually produced, so a null from the factory adds nothing.
                 if(action!=null)
                 {
                     touch.addAction(action);
                     // Any plugin visual-change action marks the button as needing the animation
                     // layer reported by toJsonForMobile.
                     if(action instanceof PluginVisualsChangeAction)
                     {
                         touch.setNeedAnimationLayer(true);
                     }
                 }
            }
        }
        
        // Events are optional. They are parsed with the same two-step string-then-object fallback
        // as the actions.
        if(jsonObject.has(KEY_PERF_EVENTS))
        {
            JSONArray eventsArray = jsonObject.getJSONArray(KEY_PERF_EVENTS);

            for (int i = 0; i < eventsArray.length(); i++) {
                BaseAction event = null;
                try {
                    event = ActionFactory.getActionFromJsonString((String) eventsArray.get(i));
                } catch (Exception e) {
                    try{
                        event = ActionFactory.getActionFromJsonString(eventsArray.getJSONObject(i).toString());
                    } catch(Exception err){
                        System.out.println("ERROR LOADING EVENTS: " + err.getLocalizedMessage());
                    }
                }
                finally{
                    if(event!=null)
                    {
                        touch.addEvent(event);
                        if(event instanceof PluginVisualsChangeAction)
                        {
                            touch.setNeedAnimationLayer(true);
                        }

                    }
                }
            }
        }
        
        
        // The hold value must be a JSON object. getJSONObject sits outside the try, so any other
        // type aborts the load. A factory failure is only logged, and the hold action is left
        // null.
        if(jsonObject.has(KEY_PERF_HOLD_ACTIONS)){
            String actionString = jsonObject.getJSONObject(KEY_PERF_HOLD_ACTIONS).toString();
             try {
                touch.setHoldAction(ActionFactory.getActionFromJsonString(actionString));
            } catch (Exception e) {
                 Logger.get().logError("Actions", "Could not load the hold");
             }
        }
        
        // This one is parsed the same way as the hold action. Later code casts it to
        // ChangeButtonVisualsAction.
        if(jsonObject.has(KEY_PERF_HOLD_VISUAL_CHANGE)){
            String actionString = jsonObject.getJSONObject(KEY_PERF_HOLD_VISUAL_CHANGE).toString();
             try {
                touch.setHoldChangeVisualAction(ActionFactory.getActionFromJsonString(actionString));
            } catch (Exception e) {
                 Logger.get().logError("Actions", "Could not load the hold");
             }
        }
        
        // Turns the embedded icons that toJson wrote back into files under freshly stamped names,
        // then points the matching actions at those names. The button's own imageName is not part
        // of this array and is not renamed.
        if(jsonObject.has(KEY_PERF_EXPORTED_ICONS)){
            JSONArray icons = jsonObject.getJSONArray(KEY_PERF_EXPORTED_ICONS);
            for(int i=0;i<icons.length();i++)
            {
                JSONObject icon = icons.getJSONObject(i);
                String filename = icon.getString("imageName");
                // The extension comes from a substring test on the lower-cased name, and ".gif" is
                // checked last so it wins. "Logo.JPG" gives ".jpg", "a.gif.png" gives ".gif", and
                // any other name gives ".png".
                String extension = ".png";
                if (filename.toLowerCase().contains(".jpg")) {
                    extension = ".jpg";
                }
                if (filename.toLowerCase().contains(".gif")) {
                    extension = ".gif";
                }
                String base64 = icon.getString("base64");
                
                // An empty or blank payload, which toJson writes when the source file was missing,
                // creates no file. The actions keep their old file names.
                if(!base64.trim().isEmpty())
                {
                    // The stamp is checked against both the icons and misc directories, so the
                    // chosen name does not collide in either one.
                    long stamp = Api.getFreeFileStamp(extension, Api.getIconsDir(), Api.getMiscFilesDir());
                    String filename_new = stamp + extension;
                    File newImageFile = new File(Api.getIconsDir() + File.separator +filename_new);

                    // A name containing a backslash is treated as a full path, like the
                    // clipboard-action paths processActionForIcons exports. Its file goes into the
                    // misc directory, and filename_new becomes that full path rather than a bare
                    // name.
                    if (filename.contains("\\")){

                        filename_new = Api.getMiscFilesDir()+File.separator+stamp+extension;
                        newImageFile = new File(filename_new);

                    }
                    
                    try {
                        // convert base64 string to binary data
                        byte[] imageBytes = DatatypeConverter.parseBase64Binary(base64);
                        // The decoded bytes are wrapped in a stream so they can either be copied
                        // as they are or decoded as an image.
                        System.out.println("BYTE - TouchObject loading image into memory");
                        InputStream in = new ByteArrayInputStream(imageBytes);
                        // GIF data is copied byte for byte. Other formats are decoded by ImageIO
                        // and re-encoded in the format named by the extension without its dot,
                        // "png" or "jpg".
                        if(extension.equalsIgnoreCase(".gif"))
                        {
                            try (FileOutputStream out = new FileOutputStream(newImageFile)) {
                                IOUtils.copy(in, out);
                            }
                        }
                        else{
                            BufferedImage bImageFromConvert = ImageIO.read(in);
                            // ImageIO.read returns null for data it cannot decode. The
                            // short-circuit then skips the write and reports a failure instead of
                            // throwing.
                            boolean result = bImageFromConvert != null && ImageIO.write(bImageFromConvert, extension.substring(1), newImageFile);
                            if (!result) {
                                System.err.println("Could not write image...");
                            }   
                        }
                        
                    } catch (IOException e) {
                        System.err.println("Could not write image...");
                    }
                    
                    // References are rewritten after the write attempt, whatever its outcome.
                    // Matching ignores case, so "Icon.PNG" in an action matches "icon.png" from
                    // the array.
                    handleImages(touch.actions, filename, filename_new);
                    handleImages(touch.events, filename, filename_new);
                    // The hold visual change is renamed separately because handleImages only walks
                    // lists. The cast requires it to be a ChangeButtonVisualsAction.
                    if(touch.getHoldChangeVisualAction()!=null){
                        ChangeButtonVisualsAction a = (ChangeButtonVisualsAction) touch.getHoldChangeVisualAction();
                        if(a.isChangeIcon() && a.getFilename().equalsIgnoreCase(filename)){
                            a.setFilename(filename_new);
                        }
                    }
                }
            }
        }
        
        return touch;
    }

    /**
     * Private setter. fromJson only ever passes true.
     */
    private void setNeedAnimationLayer(boolean needAnimationLayer) {

        this.needAnimationLayer = needAnimationLayer;

    }

    /**
     * Resolves a name against the icons directory and returns the file only if its canonical path
     * stays inside that directory. Otherwise, or on an IOException, it returns null. "../x.png"
     * resolves outside and gives null. An empty name resolves to the directory itself, which lacks
     * the trailing separator, so it also gives null.
     */
    private static File iconFile(String name) {
        File file = new File(Api.getIconsDir() + File.separator + name);
        try {
            // A separator is appended to the base path so a sibling directory whose name merely
            // starts with the icons directory name does not pass the prefix test.
            String basePath = new File(Api.getIconsDir() + File.separator).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /**
     * Renames references from filename to filename_new, ignoring case. A ChangeButtonVisualsAction
     * is renamed only when isChangeIcon is true. A CopyImageToClipboardAction is renamed when its
     * non-empty image path matches. Other action types are left alone.
     */
    private static void handleImages(ArrayList<BaseAction> actions, String filename, String filename_new) {
        for(BaseAction action : actions)
        {
            if(action instanceof ChangeButtonVisualsAction){
                ChangeButtonVisualsAction a = (ChangeButtonVisualsAction) action;
                if(a.isChangeIcon() && a.getFilename().equalsIgnoreCase(filename)){
                    a.setFilename(filename_new);
                }
            }
            if(action instanceof CopyImageToClipboardAction){
                CopyImageToClipboardAction a = (CopyImageToClipboardAction) action;
                if(a.getImagePath()!=null && !a.getImagePath().isEmpty())
                {
                    if(a.getImagePath().equalsIgnoreCase(filename)){
                        a.setImagePath(filename_new);
                    }
                }
            }
        }
    }

    public BaseAction getHoldChangeVisualAction() {
        return holdChangeVisualAction;
    }

    public void setHoldChangeVisualAction(BaseAction holdChangeVisualAction) {
        this.holdChangeVisualAction = holdChangeVisualAction;
    }

    /**
     * Any failure, including malformed JSON, a missing title or actions key, or a wrong value
     * type, becomes null, so callers must check the result.
     */
    public static TouchObject fromJsonString(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            return TouchObject.fromJson(jsonObject);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Full serialization with short keys. With addAllIcons set, the icon files used by
     * icon-changing and clipboard actions are embedded as base64.
     */
    public String toJsonString(boolean addAllIcons) {
        return toJson(true, addAllIcons).toString();
    }

    /**
     * Same fields as toJsonString but without the embedded icon array.
     */
    public String toJsonStringLite() {
        return toJson(false, false).toString();
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String newTitle) {
        this.title = newTitle;
    }

    public String getImageName() {
        return this.imageName;
    }

    /**
     * Builds the path from the stored name without checking it. An empty name yields the icons
     * directory followed by a separator.
     */
    public String getImagePath() {
        return Api.getIconsDir() + File.separator + imageName;
    }

    public int getBackgroundDirection() {
        return this.backgroundDirection;
    }

    public void setBackgroundDirection(int bgDirection) {
        this.backgroundDirection = bgDirection;
    }

    /**
     * A non-empty name is kept only if iconFile accepts it and the file exists; otherwise the name
     * is cleared to "". An empty name is stored as given.
     */
    public void setImage(String fileName) {
        this.imageName = fileName;

        if (imageName != null && !imageName.isEmpty()) {
            File imageFile = iconFile(imageName);
            if (imageFile == null || !imageFile.exists()) {
                this.imageName = "";
            }
        }
    }

    /**
     * Stores the caller's instance itself. addActionsFromArray, by contrast, stores JSON clones.
     */
    public void addAction(BaseAction newAction) {
        actions.add(newAction);
    }

    /**
     * Returns the live list, so changes made by callers change this button.
     */
    public ArrayList<BaseAction> getActions() {
        return actions;
    }

    /**
     * Keeps the given list by reference, and it may be null, which later iteration does not
     * expect.
     */
    public void setActions(ArrayList<BaseAction> actions) {
        this.actions = actions;
    }

    /**
     * Appends the given instance without copying it, just like addAction.
     */
    public void addEvent(BaseAction newEvent) {
        events.add(newEvent);
    }

    public ArrayList<BaseAction> getEvents() {
        return this.events;
    }

    public void setEvents(ArrayList<BaseAction> events) {
        this.events = events;
    }

    public BaseAction getHoldAction() {
        return holdAction;
    }

    public void setHoldAction(BaseAction action) {
        this.holdAction = action;
    }

    /**
     * Calls cleanUp on each action before the list is emptied. The null check allows this to be
     * called after cleanup has dropped the list.
     */
    public void clearActions() {
        if (actions != null) {
            for(BaseAction action : actions){
                action.cleanUp();
            }
            actions.clear();
        }
    }

    public void clearEvents() {
        if (events != null) {
            for(BaseAction event : events){
                event.cleanUp();
            }
            events.clear();
        }
    }

    /**
     * Drops only the tap-and-hold action, without calling cleanUp. The hold visual change is kept.
     */
    public void clearHoldAction() {
        holdAction = null;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color newColor) {
        backgroundColor = newColor;
    }

    public Color getBackgroundEndColor() {
        return backgroundEndColor;
    }

    public void setBackgroundEndColor(Color newColor) {
        backgroundEndColor = newColor;
    }

    public Color getTextColor() {
        return this.textColor;
    }

    public void setTextColor(Color newTextColor) {
        this.textColor = newTextColor;
    }

    public void setBackgroundTransparency(boolean isTransparent) {
        this.isBackgroundTransparent = isTransparent;
    }

    public boolean isBackgroundTransparent() {
        return isBackgroundTransparent;
    }

    public void setIsIconStretched(boolean isStretched) {
        this.isIconStretched = isStretched;
    }

    public boolean isIconStretched() {
        return isIconStretched;
    }

    /**
     * An index outside 0 to size-1 is ignored. With three actions, -1 and 3 do nothing. The
     * removed action is not cleaned up.
     */
    public void removeAction(int selectedIndex) {
        if (selectedIndex > (-1) && selectedIndex < actions.size()) {
            actions.remove(selectedIndex);
        }
    }

    /**
     * Same bounds rule as removeAction, applied to the events list.
     */
    public void removeEvent(int selectedIndex) {
        if (selectedIndex > (-1) && selectedIndex < events.size()) {
            events.remove(selectedIndex);
        }
    }

    public void setTextPosition(int position) {
        this.textPosition = position;
    }

    public int getTextPosition() {
        return this.textPosition;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isInitialBooleanState() {
        return initialBooleanState;
    }

    public void setInitialBooleanState(boolean initialBooleanState) {
        this.initialBooleanState = initialBooleanState;
    }

    public String getInitialStringState() {
        return initialStringState;
    }

    public void setInitialStringState(String initialStringState) {
        this.initialStringState = initialStringState;
    }

    public int getInitialCounterState() {
        return initialCounterState;
    }

    public void setInitialCounterState(int initialCounterState) {
        this.initialCounterState = initialCounterState;
    }

    public int getSpanColumns() {
        return spanColumns;
    }

    public void setSpanColumns(int spanColumns) {
        this.spanColumns = spanColumns;
    }

    public int getSpanRows() {
        return spanRows;
    }

    public void setSpanRows(int spanRows) {
        this.spanRows = spanRows;
    }

    public int getGraphicsUpgradeId() {
        return graphicsUpgradeId;
    }

    public void setGraphicsUpgradeId(int graphicsUpgradeId) {
        this.graphicsUpgradeId = graphicsUpgradeId;
    }

    public String getGraphicsUpgradeData() {
        return graphicsUpgradeData;
    }

    public void setGraphicsUpgradeData(String graphicsUpradeJsonData) {
        this.graphicsUpgradeData = graphicsUpradeJsonData;
    }
    

    /**
     * Builds an independent copy. Actions, events and both hold actions are cloned through a JSON
     * round trip so no action instance is shared. The image file itself is shared by name only,
     * and setImage checks again that it exists. isSelected and needAnimationLayer are not carried
     * over.
     */
    public TouchObject copy(boolean createNewId)
    {
        TouchObject resultObject = new TouchObject();
        // With createNewId false, the copy takes this button's id. Otherwise it keeps the fresh id
        // from its constructor.
        if(!createNewId) resultObject.setId(this.id);
        
        resultObject.setBackgroundColor(this.backgroundColor);
        resultObject.setBackgroundTransparency(this.isBackgroundTransparent);
        resultObject.setBackgroundDirection(this.backgroundDirection);
        resultObject.setImage(imageName);
        resultObject.setIsIconStretched(this.isIconStretched);
        resultObject.setTextColor(this.textColor);
        resultObject.setTitle(title);
        
        // Each copied action is whatever ActionFactory rebuilds from the original's JSON.
        ArrayList<BaseAction> copiedActions = new ArrayList<BaseAction>();
        for(BaseAction baseAction : this.actions)
        {
            copiedActions.add(ActionFactory.getActionFromJsonString(baseAction.toJsonString()));
        }
        resultObject.setActions(copiedActions);
        
        ArrayList<BaseAction> copiedEvents = new ArrayList<BaseAction>();
        for(BaseAction baseAction : this.events)
        {
            copiedEvents.add(ActionFactory.getActionFromJsonString(baseAction.toJsonString()));
        }
        resultObject.setEvents(copiedEvents);

        if(holdAction != null) {
            resultObject.setHoldAction(ActionFactory.getActionFromJsonString(holdAction.toJsonString()));
        }
        
        if(holdChangeVisualAction != null) {
            resultObject.setHoldChangeVisualAction(ActionFactory.getActionFromJsonString(holdChangeVisualAction.toJsonString()));
        }
        // The remaining style, state, span and upgrade fields are copied field by field.
        resultObject.setTextPosition(this.textPosition);
        resultObject.setRoundedCorners(this.hasRoundedCorners);
        resultObject.setBackgroundEndColor(this.backgroundEndColor);
        
        resultObject.setInitialBooleanState(initialBooleanState);
        resultObject.setInitialCounterState(initialCounterState);
        resultObject.setInitialStringState(initialStringState);
        resultObject.setSpanColumns(this.spanColumns);
        resultObject.setSpanRows(this.spanRows);

        resultObject.setTextAlignment(this.textAlignment);
        resultObject.setTextSize(this.textSize);
        resultObject.setUseTextShadow(this.useTextShadow);

        resultObject.setGraphicsUpgradeId(this.graphicsUpgradeId);
        resultObject.setGraphicsUpgradeData(this.graphicsUpgradeData);
        resultObject.setFontFamily(this.fontFamily);
        
        return resultObject;
    }

    public boolean hasRoundedCorners() {
        return hasRoundedCorners;
    }

    public void setRoundedCorners(boolean hasRoundedCorners) {
        this.hasRoundedCorners = hasRoundedCorners;
    }

    /**
     * Returns the button to its constructor defaults and tells the device to reset the cell at (x,
     * y) on the named page. The id and the selection flag stay unchanged.
     */
    public void resetToDefault(int x, int y, String pageTitle) {
        // This must run before the fields are cleared, because it reads imageName and the action
        // filenames to find the files to delete. Passing null excludes no page. Since this button
        // still sits on its page it counts as one user, so its files are deleted only when nothing
        // else uses them.
        this.safeRemoveImages(null);
        
        // Unlike clearActions, these clear the lists without calling cleanUp on their actions.
        actions.clear();
        events.clear();
        holdAction = null;
        holdChangeVisualAction = null;
        title = "";
        backgroundColor = DEFAULT_BACKGROUND_COLOR;
        backgroundEndColor = DEFAULT_BACKGROUND_COLOR;
        backgroundDirection = BG_GRADIENT_VERTICAL;
        textColor = DEFAULT_FOREGROUND_COLOR;
        imageName = "";
        isBackgroundTransparent = true;
        isIconStretched = false;
        hasRoundedCorners = true;
        textPosition = TEXT_POSITION_MIDDLE;
        textAlignment = TEXT_ALIGN_CENTER;
        initialBooleanState = DEFAULT_BOOL_STATE;
        initialCounterState = DEFAULT_COUNTER_STATE;
        initialStringState = DEFAULT_STRING_STATE;
        spanColumns = 1;
        spanRows = 1;
        textSize = DEFAULT_TEXT_SIZE;
        useTextShadow = true;
        isIconStretched = false;
        graphicsUpgradeId = -1;
        graphicsUpgradeData = "";
        fontFamily = "Default";
        
        
        // Each reset gets its own update thread carrying one "resetButton" package.
        DeviceUpdateWithPackageThread updateThread = new DeviceUpdateWithPackageThread(null);

        JSONObject changeObject = new JSONObject();
        changeObject.put("type", "resetButton");
        changeObject.put("btnX", x);
        changeObject.put("btnY", y);
        changeObject.put("pageTitle", pageTitle);
        updateThread.addPackage(changeObject);

        // The thread is started as the last step, after the package is queued.
        updateThread.start();
        
    }

    /**
     * Deletes this button's icon file and the icon files of its icon-changing actions, events and
     * hold visual change, but only where imageStillInUse finds no other user. Buttons on the page
     * whose title equals the excluded name, ignoring case, are not counted.
     */
    public void safeRemoveImages(String exludePageName) {
        // A null exclusion becomes "", so only a page with an empty title would be skipped.
        if(exludePageName==null) exludePageName="";
        if(!imageName.trim().isEmpty())
        {
            if (!imageStillInUse(imageName, exludePageName)) {
                File imageFile = iconFile(imageName);
                if (imageFile != null && imageFile.exists()) {
                    imageFile.delete();
                    // The button's own name is cleared only when a file was actually deleted. The
                    // filenames inside the actions keep pointing at deleted files.
                    imageName = "";
                }
            }
        }
        // Only ChangeButtonVisualsAction entries with isChangeIcon set and a non-blank filename
        // are considered. Clipboard image paths are never deleted here.
        for(BaseAction action : actions)
        {
            if (action instanceof ChangeButtonVisualsAction) {
                ChangeButtonVisualsAction a = (ChangeButtonVisualsAction) action;
                if(a.isChangeIcon())
                {
                    if(a.getFilename()!=null && !a.getFilename().trim().isEmpty())
                    {
                        if(!imageStillInUse(a.getFilename(), exludePageName))
                        {
                            File imageFile = iconFile(a.getFilename());
                            if (imageFile != null && imageFile.exists())
                            {
                                imageFile.delete();
                            }
                        }
                    }
                }
            }
        }

        // Events get the same check as the actions above.
        for(BaseAction action : events)
        {
            if (action instanceof ChangeButtonVisualsAction) {
                ChangeButtonVisualsAction a = (ChangeButtonVisualsAction) action;
                if(a.isChangeIcon())
                {
                    if(a.getFilename()!=null && !a.getFilename().trim().isEmpty())
                    {
                        if(!imageStillInUse(a.getFilename(), exludePageName))
                        {
                            File imageFile = iconFile(a.getFilename());
                            if (imageFile != null && imageFile.exists())
                            {
                                imageFile.delete();
                            }
                        }

                    }
                }
            }
        }
        
        // This cast requires the hold visual change to be either null or a
        // ChangeButtonVisualsAction.
        ChangeButtonVisualsAction holdChangeAction = (ChangeButtonVisualsAction) holdChangeVisualAction;
        if(holdChangeAction != null)
        {
            if(holdChangeAction.isChangeIcon())
            {
                if(holdChangeAction.getFilename()!=null && !holdChangeAction.getFilename().trim().isEmpty())
                {
                    if(!imageStillInUse(holdChangeAction.getFilename(), exludePageName))
                    {
                        File imageFile = iconFile(holdChangeAction.getFilename());
                        if (imageFile != null && imageFile.exists())
                        {
                            imageFile.delete();
                        }
                    }

                }
            }
        }
    }

    /**
     * Counts the buttons on every page, except the excluded one, that refer to the image in any
     * way. A button counts once even if it uses the image in several places. The image is still in
     * use only if more than one button uses it. For example, if only this button uses "7.png", the
     * count is 1 and the file may be deleted; if a second button on another page uses it too, the
     * count is 2 and the file is kept.
     */
    private boolean imageStillInUse(String imageName, String exludePageName) {
        int uses = 0;

        // The page list comes from the shared PageManager singleton, so the count reflects the
        // pages as they are at the moment of the call.
        ArrayList<TemplatePage> pages = PageManager.getInstance().getPageList();
        for (TemplatePage page : pages) {

            if(page.getTitle().equalsIgnoreCase(exludePageName)) continue;
            
            // Only grid cells 0 to 14 in each direction are scanned. A button at a higher
            // coordinate is not counted.
            for (int x = 0; x < 15; x++) {
                for (int y = 0; y < 15; y++) {
                    TouchObject touchObject = page.getTouchObject(x, y);
                    if (touchObject != null)
                    {
                        if(touchObject.usesImage(imageName)) uses++;

                    }
                }
            }
        }
        
        if(uses>1) return true;
        return false;
    }

    /**
     * Returns true on the first match among the main image, the ChangeButtonVisualsAction
     * filenames in actions and events, and the hold visual change. Matching ignores case, and the
     * filenames are checked whatever their isChangeIcon flag. A null filename never matches,
     * because equalsIgnoreCase returns false for null.
     */
    private boolean usesImage(String imageName) {
        if(imageName.equalsIgnoreCase(this.imageName)) return true;
        
        for(BaseAction action : this.actions)
        {
            if(action instanceof ChangeButtonVisualsAction)
            {
                String img = ((ChangeButtonVisualsAction)action).getFilename();
                if(imageName.equalsIgnoreCase(img)) return true;
            }
        }
        
        for(BaseAction action : this.events)
        {
            if(action instanceof ChangeButtonVisualsAction)
            {
                String img = ((ChangeButtonVisualsAction)action).getFilename();
                if(imageName.equalsIgnoreCase(img)) return true;
            }
        }
        
        if(holdChangeVisualAction instanceof ChangeButtonVisualsAction)
        {
            String img = ((ChangeButtonVisualsAction)holdChangeVisualAction).getFilename();
            if(imageName.equalsIgnoreCase(img)) return true;
        }
        
        return false;
    }
    
    /**
     * Reports content as soon as any of these is found: a title, an image, a background start or
     * end colour other than GREY2F2F2F, any action or event, a graphics upgrade, or a span other
     * than 1 by 1. Text colour, transparency, text layout and hold actions are ignored, so a
     * button with only a hold action counts as empty.
     */
    public boolean isEmpty()
    {
        if((title!=null && !title.isEmpty()) || (imageName!=null && !imageName.isEmpty()))
        {
            return false;
        }
        // Colours are compared through getRGB, which includes alpha, so the same grey with a
        // different alpha counts as changed.
        if(backgroundColor.getRGB()!=ColorUtil.GREY2F2F2F.getRGB())
        {
            return false;
        }
        if(backgroundEndColor.getRGB()!=ColorUtil.GREY2F2F2F.getRGB())
        {
            return false;
        }
        if(actions.size()>=1 || events.size()>=1)
        {
            return false;
        }
        if(graphicsUpgradeId!=-1) return false;
        if(spanColumns!=1 || spanRows!=1) return false;

        return true;
    }

    /**
     * Snapshot of the visual fields only. Title, image, actions, initial states and id are left
     * out. The result is a new ButtonStyle, so later changes to it do not affect this button.
     */
    public ButtonStyle getButtonStyle() {
        ButtonStyle buttonStyle = new ButtonStyle();
        buttonStyle.setTextColor(this.textColor);
        buttonStyle.setTextPosition(this.textPosition);
        buttonStyle.setBackgroundColorStart(this.backgroundColor);
        buttonStyle.setBackgroundColorEnd(this.backgroundEndColor);
        buttonStyle.setBackgroundIsTransparent(this.isBackgroundTransparent);
        buttonStyle.setBackgroundRoundedCorners(this.hasRoundedCorners);
        buttonStyle.setBackgroundDirection(this.backgroundDirection);
        buttonStyle.setIsIconStretched(this.isIconStretched);
        buttonStyle.setColumnSpan(this.spanColumns);
        buttonStyle.setRowSpan(this.spanRows);
        buttonStyle.setTextAlignment(this.textAlignment);
        buttonStyle.setTextSize(this.textSize);
        buttonStyle.setUseTextShadow(this.useTextShadow);
        buttonStyle.setGraphicsUpgradeId(this.graphicsUpgradeId);
        buttonStyle.setGraphicsUpgradeData(this.graphicsUpgradeData);
        buttonStyle.setFontFamily(this.fontFamily);
        return buttonStyle;
    }
    
    /**
     * Overwrites the same visual fields getButtonStyle reads, spans included. It sends nothing to
     * the device; handleDifference does that when it is called.
     */
    public void setButtonStyle(ButtonStyle inStyle) {
        this.textColor = inStyle.getTextColor();
        this.textPosition = inStyle.getTextPosition();
        this.backgroundColor = inStyle.getBackgroundColorStart();
        this.backgroundEndColor = inStyle.getBackgroundColorEnd();
        this.isBackgroundTransparent = inStyle.isBackgroundIsTransparent();
        this.backgroundDirection = inStyle.getBackgroundDirection();
        this.hasRoundedCorners = inStyle.isBackgroundRoundedCorners();
        this.isIconStretched = inStyle.isIconStretched();
        this.spanColumns = inStyle.getColumnSpan();
        this.spanRows = inStyle.getRowSpan();
        this.textAlignment = inStyle.getTextAlignment();
        this.textSize = inStyle.getTextSize();
        this.useTextShadow = inStyle.useTextShadow();
        this.graphicsUpgradeId = inStyle.getGraphicsUpgradeId();
        this.graphicsUpgradeData = inStyle.getGraphicsUpgradeData();
        this.fontFamily = inStyle.getFontFamily();

        
    }

    /**
     * Produces a new icon file under a fresh stamp and switches this button to it. The old file is
     * left on disk. A non-GIF image is scaled to fit 128 by 128 pixels in ARGB; a GIF is copied
     * unchanged. On an IOException the image name stays as it was.
     */
    public void recreateImage() {
        boolean resizeIcon = true;
        
        String currentImagePath = Api.getIconsDir() + File.separator + imageName;
        String extension = ".png";
        // The extension is chosen by the same substring test as the icon import in fromJson, so
        // ".gif" beats ".jpg" and anything else becomes ".png".
        if (currentImagePath.toLowerCase().contains(".jpg")) {
            extension = ".jpg";
        }
        if (currentImagePath.toLowerCase().contains(".gif")) {
            extension = ".gif";
            resizeIcon = false;
        }
        
        // The stamp is checked against the icons directory only, which is where the new file is
        // written.
        String filename = Api.getFreeFileStamp(extension, Api.getIconsDir()) + extension;
        String destinationPath = Api.getIconsDir() + File.separator + filename;

        boolean success = true;

        try {
            if(resizeIcon)
            {
                Thumbnails.of(currentImagePath)
                    .size(128, 128)
                    .imageType((BufferedImage.TYPE_INT_ARGB))
                    .toFile(destinationPath);
            }
            else
            {
                File oldFile = new File(currentImagePath);
                File newFile = new File(destinationPath);
                Files.copy(oldFile, newFile);
            }
            
        } catch (IOException error) {
            success = false;
        }

        // setImage checks again that the new file exists before keeping its name.
        if (success) {
            setImage(filename);
        }
    }

    /**
     * Delegates to recreateImages on every ChangeButtonVisualsAction among the actions, the events
     * and the hold visual change. Other action types are not touched.
     */
    public void recreateActionImages() {
        for(BaseAction action : this.actions){
            if(action instanceof ChangeButtonVisualsAction){
                ((ChangeButtonVisualsAction) action).recreateImages();
            }
        }

        for(BaseAction action : this.events){
            if(action instanceof ChangeButtonVisualsAction){
                ((ChangeButtonVisualsAction) action).recreateImages();
            }
        }

        if(this.holdChangeVisualAction != null){
            if(holdChangeVisualAction instanceof ChangeButtonVisualsAction){
                ((ChangeButtonVisualsAction) holdChangeVisualAction).recreateImages();
            }
        }
    }

    /**
     * Compares this button, the new state, with currentObject, the previous state, and queues one
     * device package for each property group that differs. A null currentObject sends every group.
     * All packages share one thread, which is started at the end even if nothing differed. Font
     * family, initial states and actions are not compared. If only the text size changed from -1
     * to 24, exactly one "updateButtonTextSize" package is sent.
     */
    public void handleDifference(int x, int y, TouchObject currentObject, String pageTitle) {

        DeviceUpdateWithPackageThread updateThread = new DeviceUpdateWithPackageThread(null);
        
        
        // Objects.equals keeps the title comparison null-safe on both sides.
        if (currentObject == null || !Objects.equals(currentObject.getTitle(), this.getTitle())) {
            JSONObject changeObject = new JSONObject();
            changeObject.put("type", "updateButtonTitle");
            changeObject.put("btnX", x);
            changeObject.put("btnY", y);
            changeObject.put("btnTitle", this.getTitle());
            changeObject.put("pageTitle", pageTitle);
            updateThread.addPackage(changeObject);
        }

        // The background group compares start colour, end colour and direction. Its package also
        // carries the transparency flag, which has its own separate comparison below.
        if (currentObject == null || currentObject.getBackgroundColor().getRGB() != this.getBackgroundColor().getRGB()
                || currentObject.getBackgroundEndColor().getRGB() != this.getBackgroundEndColor().getRGB()
                || currentObject.getBackgroundDirection() != this.getBackgroundDirection()) {
            JSONObject changeObject = new JSONObject();
            changeObject.put("type", "updateButtonBackground");
            changeObject.put("btnX", x);
            changeObject.put("btnY", y);
            changeObject.put("btnBgStart", this.getBackgroundColor().getRGB());
            changeObject.put("btnBgEnd", this.getBackgroundEndColor().getRGB());
            changeObject.put("btnTransparency", this.isBackgroundTransparent());
            changeObject.put("btnBgDir", this.getBackgroundDirection());
            changeObject.put("pageTitle", pageTitle);
            updateThread.addPackage(changeObject);
        }

        // Image names are compared with Objects.equals, which is case-sensitive, unlike the
        // case-insensitive file-name matching elsewhere in this class.
        if (currentObject == null || !Objects.equals(currentObject.getImageName(), this.getImageName())) {
            JSONObject changeObject = new JSONObject();
            changeObject.put("type", "updateButtonIcon");
            changeObject.put("btnX", x);
            changeObject.put("btnY", y);
            
            if(this.getImageName()!=null && !this.getImageName().trim().isEmpty())
            {
                changeObject.put("btnIcon", this.getImageName());
            }
            else
            {
                // An empty or blank image name is sent as a single space rather than an empty
                // string.
                changeObject.put("btnIcon", " ");
            }
            changeObject.put("pageTitle", pageTitle);
            updateThread.addPackage(changeObject);
        }

        // Each remaining group follows the same pattern: it is compared on its own fields and
        // carries btnX, btnY and pageTitle with the new value.
        if (currentObject == null || currentObject.getTextPosition() != this.getTextPosition()) {
            JSONObject changeObject = new JSONObject();
            changeObject.put("type", "updateButtonTextPosition");
            changeObject.put("btnX", x);
            changeObject.put("btnY", y);
            changeObject.put("btnTextPosition", this.getTextPosition());
            changeObject.put("pageTitle", pageTitle);
            updateThread.addPackage(changeObject);
        }

        if (currentObject == null || currentObject.isBackgroundTransparent() != this.isBackgroundTransparent()) {
            JSONObject changeObject = new JSONObject();
            changeObject.put("type", "updateButtonTransparency");
            changeObject.put("btnX", x);
            changeObject.put("btnY", y);
            changeObject.put("btnTransparency", this.isBackgroundTransparent());
            changeObject.put("pageTitle", pageTitle);
            updateThread.addPackage(changeObject);
        }

        if (currentObject == null || currentObject.isIconStretched() != this.isIconStretched()) {
            JSONObject changeObject = new JSONObject();
            changeObject.put("type", "updateButtonBgStretched");
            changeObject.put("btnX", x);
            changeObject.put("btnY", y);
            changeObject.put("btnBgStretched", this.isIconStretched());
            changeObject.put("pageTitle", pageTitle);
            updateThread.addPackage(changeObject);
        }

        if (currentObject == null || currentObject.hasRoundedCorners() != this.hasRoundedCorners()) {
            JSONObject changeObject = new JSONObject();
            changeObject.put("type", "updateButtonCorners");
            changeObject.put("btnX", x);
            changeObject.put("btnY", y);
            changeObject.put("btnHasRoundedCorners", this.hasRoundedCorners());
            changeObject.put("pageTitle", pageTitle);
            updateThread.addPackage(changeObject);
        }

        // Text colour is compared and sent as an ARGB int.
        if (currentObject == null || currentObject.getTextColor().getRGB() != this.getTextColor().getRGB()) {
            JSONObject changeObject = new JSONObject();
            changeObject.put("type", "updateTextColor");
            changeObject.put("btnX", x);
            changeObject.put("btnY", y);
            changeObject.put("btnTextColor", this.getTextColor().getRGB());
            changeObject.put("pageTitle", pageTitle);
            updateThread.addPackage(changeObject);
        }

        // TODO: HANDLE STATE DIFFERENCE TOO (BOOLEAN, COUNTER STRING)

        if (currentObject == null || currentObject.getSpanColumns() != this.getSpanColumns() || currentObject.getSpanRows() != this.getSpanRows()) {
            // Both spans travel in one package, sent when either span differs.
            JSONObject changeObject = new JSONObject();
            changeObject.put("type", "updateButtonSpans");
            changeObject.put("btnX", x);
            changeObject.put("btnY", y);
            changeObject.put("btnCols", this.getSpanColumns());
            changeObject.put("btnRows", this.getSpanRows());
            changeObject.put("pageTitle", pageTitle);
            updateThread.addPackage(changeObject);
        }
        
        // The text alignment value is sent as stored, with no range check.
        if (currentObject == null || currentObject.getTextAlignment() != this.getTextAlignment()) {
            JSONObject changeObject = new JSONObject();
            changeObject.put("type", "updateButtonTextAlignment");
            changeObject.put("btnX", x);
            changeObject.put("btnY", y);
            changeObject.put("btnTextAlignment", this.getTextAlignment());
            changeObject.put("pageTitle", pageTitle);
            updateThread.addPackage(changeObject);
        }

        
        // A text size change is sent on its own, including a change back to the default of -1.
        if (currentObject == null || currentObject.getTextSize() != this.getTextSize()) {
            JSONObject changeObject = new JSONObject();
            changeObject.put("type", "updateButtonTextSize");
            changeObject.put("btnX", x);
            changeObject.put("btnY", y);
            changeObject.put("btnTextSize", this.getTextSize());
            changeObject.put("pageTitle", pageTitle);
            updateThread.addPackage(changeObject);
        }

        
        if (currentObject == null || currentObject.useTextShadow() != this.useTextShadow()) {
            JSONObject changeObject = new JSONObject();
            changeObject.put("type", "updateTextShadow");
            changeObject.put("btnX", x);
            changeObject.put("btnY", y);
            changeObject.put("useTextShadow", this.useTextShadow());
            changeObject.put("pageTitle", pageTitle);
            updateThread.addPackage(changeObject);
        }

        // The upgrade id and its data are compared together and sent together. The data comparison
        // is null-safe.
        if (currentObject == null || 
                currentObject.getGraphicsUpgradeId() != this.getGraphicsUpgradeId() || 
                !Objects.equals(currentObject.getGraphicsUpgradeData(), this.getGraphicsUpgradeData())) {
            JSONObject changeObject = new JSONObject();
            changeObject.put("type", "updateGU");
            changeObject.put("btnX", x);
            changeObject.put("btnY", y);
            changeObject.put("pageTitle", pageTitle);
            changeObject.put("guid", this.getGraphicsUpgradeId());
            changeObject.put("gudata", this.getGraphicsUpgradeData());
            updateThread.addPackage(changeObject);
        }
        

        // Starting the thread is the step that sends the queued packages; nothing goes out before
        // it.
        updateThread.start();
    }
    
    /**
     * Writes every persisted field under the short keys. As a side effect, it sets
     * needAnimationLayer when a plugin visual-change action is among the actions or events. The
     * addBase64Image argument does not change the output. With addAllIcons set, the "EXP" icon
     * array is appended for fromJson to turn back into files.
     */
    public JSONObject toJson(boolean addBase64Image, boolean addAllIcons) {
        
        
        JSONObject jsonObject = new JSONObject();
        
        jsonObject.put(KEY_PERF_BUTTON_ID, id);
        
        jsonObject.put(KEY_PERF_TITLE, title);
        jsonObject.put(KEY_PERF_IMAGE_NAME, imageName);
        jsonObject.put(KEY_PERF_BACKGROUND_COLOR, backgroundColor.getRGB());
        jsonObject.put(KEY_PERF_TEXT_COLOR, textColor.getRGB());
        
        JSONArray jsonArrayActions = new JSONArray();
        // Each action is stored through its own toJson. On reading, fromJson takes such non-string
        // elements through its second parsing path.
        for (BaseAction action : actions) {
            if(action instanceof PluginVisualsChangeAction )
            {
                needAnimationLayer=true;
            }
            jsonArrayActions.put(action.toJson());
        }
        

        
        jsonObject.put(KEY_PERF_ACTIONS, jsonArrayActions);

        JSONArray jsonArrayEvents = new JSONArray();
        for (BaseAction event : events) {
            if(event instanceof PluginVisualsChangeAction )
            {
                needAnimationLayer=true;
            }
            jsonArrayEvents.put(event.toJson());
        }
        jsonObject.put(KEY_PERF_EVENTS, jsonArrayEvents);

        
        // Hold entries are written only when set, so fromJson can treat their absence as null.
        if(holdAction != null) {
            jsonObject.put(KEY_PERF_HOLD_ACTIONS, holdAction.toJson());
        }
        
        if(holdChangeVisualAction != null)
        {
            jsonObject.put(KEY_PERF_HOLD_VISUAL_CHANGE, holdChangeVisualAction.toJson());
        }
        
        
        jsonObject.put(KEY_PERF_BACKGROUND_IS_TRANSPARENT, isBackgroundTransparent);
        jsonObject.put(KEY_PERF_IS_ICON_STRETCHED, isIconStretched);
        jsonObject.put(KEY_PERF_TEXT_POSITION, textPosition);
        jsonObject.put(KEY_PERF_TEXT_ALIGNMENT, textAlignment);
        jsonObject.put(KEY_PERF_TEXT_SIZE, textSize);
        jsonObject.put(KEY_PERF_BACKGROUND_IS_ROUNDED, hasRoundedCorners);
        jsonObject.put(KEY_PERF_BACKGROUND_ENDCOLOR, backgroundEndColor.getRGB());
        jsonObject.put(KEY_PERF_BACKGROUND_DIRECTION, backgroundDirection);
        jsonObject.put(KEY_PERF_USE_TEXT_SHADOW, useTextShadow);
        jsonObject.put(KEY_PERF_SELECTED_GRAPHICS_UPGRADE_ID, graphicsUpgradeId);
        jsonObject.put(KEY_PERF_SELECTED_GRAPHICS_UPGRADE_DATA, graphicsUpgradeData);
        
        jsonObject.put(KEY_PERF_BUTTON_INITIAL_STATE_BOOL, initialBooleanState);
        jsonObject.put(KEY_PERF_BUTTON_INITIAL_STATE_STRING, initialStringState);
        jsonObject.put(KEY_PERF_BUTTON_INITIAL_STATE_COUNTER, initialCounterState);
        jsonObject.put(KEY_PERF_BUTTON_COLUMN_SPAN, spanColumns);
        jsonObject.put(KEY_PERF_BUTTON_ROWS_SPAN, spanRows);
        
        jsonObject.put(KEY_PERF_FONT_FAMILY, fontFamily);

        // Icons are collected from the actions, the events and the hold visual change. The plain
        // hold action and the button's own image are not included.
        if(addAllIcons)
        {
            JSONArray icons = new JSONArray();

            for(BaseAction action : actions)
            {
                processActionForIcons(action, icons);
            }
            for(BaseAction action : events)
            {
                processActionForIcons(action, icons);
            }
            // A null hold visual change is allowed here, because processActionForIcons returns at
            // once on null.
            processActionForIcons(holdChangeVisualAction, icons);

            jsonObject.put(KEY_PERF_EXPORTED_ICONS, icons);
            return jsonObject;
        }

        return jsonObject;
    }

    
    /**
     * Appends one {imageName, base64} entry per icon reference. An icon-changing action always
     * adds an entry, with "" as the data when its file is missing or rejected by iconFile;
     * fromJson then skips that entry. A clipboard action adds an entry only when its file exists,
     * and uses the full path as the name.
     */
    private void processActionForIcons(BaseAction action, JSONArray icons) {
        if(action == null) return;
        
        
        if (action instanceof ChangeButtonVisualsAction) {
            ChangeButtonVisualsAction a = (ChangeButtonVisualsAction) action;
            // Only actions that actually change the icon carry a file worth exporting.
            if (a.isChangeIcon()) {
                JSONObject imgObj = new JSONObject();
                imgObj.put("imageName", a.getFilename());
                File imageFile = iconFile(a.getFilename());
                String image64="";
                if(imageFile != null && imageFile.exists())
                {
                    image64 =FileUtil.fileToBase64String(imageFile);   
                }
                imgObj.put("base64", image64);
                icons.put(imgObj);
            }
        }
        else if (action instanceof CopyImageToClipboardAction) {
            CopyImageToClipboardAction a = (CopyImageToClipboardAction) action;
            if (a.getImagePath() != null && !a.getImagePath().isEmpty()) {
                // The clipboard path is opened as given, not resolved through iconFile, so it may
                // point anywhere on disk.
                File imageFile = new File(a.getImagePath());
                if (imageFile.exists())
                {
                    JSONObject imgObj = new JSONObject();
                    imgObj.put("imageName", (a.getImagePath()));
                    String image64="";
                    image64 =FileUtil.fileToBase64String(imageFile);
                    imgObj.put("base64", image64);
                    icons.put(imgObj);
                }
            }
        }
    }

    /**
     * Sends the same style, state, span, upgrade and font fields as toJson, plus the
     * animation-layer flag. Actions, events, hold entries and icons are left out. The flag
     * reflects only what an earlier fromJson or toJson call set.
     */
    public JSONObject toJsonForMobile() {
        JSONObject jsonObject = new JSONObject();

       jsonObject.put(KEY_PERF_BUTTON_ID, id);
        
        jsonObject.put(KEY_PERF_TITLE, title);
        jsonObject.put(KEY_PERF_IMAGE_NAME, imageName);
        jsonObject.put(KEY_PERF_BACKGROUND_COLOR, backgroundColor.getRGB());
        jsonObject.put(KEY_PERF_TEXT_COLOR, textColor.getRGB());
        jsonObject.put(KEY_PERF_BACKGROUND_IS_TRANSPARENT, isBackgroundTransparent);
        jsonObject.put(KEY_PERF_IS_ICON_STRETCHED, isIconStretched);
        jsonObject.put(KEY_PERF_TEXT_POSITION, textPosition);
        jsonObject.put(KEY_PERF_TEXT_ALIGNMENT, textAlignment);
        jsonObject.put(KEY_PERF_TEXT_SIZE, textSize);
        jsonObject.put(KEY_PERF_BACKGROUND_IS_ROUNDED, hasRoundedCorners);
        jsonObject.put(KEY_PERF_BACKGROUND_ENDCOLOR, backgroundEndColor.getRGB());
        jsonObject.put(KEY_PERF_BACKGROUND_DIRECTION, backgroundDirection);
        jsonObject.put(KEY_PERF_USE_TEXT_SHADOW, useTextShadow);
        
        jsonObject.put(KEY_PERF_BUTTON_INITIAL_STATE_BOOL, initialBooleanState);
        jsonObject.put(KEY_PERF_BUTTON_INITIAL_STATE_STRING, initialStringState);
        jsonObject.put(KEY_PERF_BUTTON_INITIAL_STATE_COUNTER, initialCounterState);
        jsonObject.put(KEY_PERF_BUTTON_COLUMN_SPAN, spanColumns);
        jsonObject.put(KEY_PERF_BUTTON_ROWS_SPAN, spanRows);
        
        jsonObject.put(KEY_PERF_SELECTED_GRAPHICS_UPGRADE_ID, graphicsUpgradeId);
        jsonObject.put(KEY_PERF_SELECTED_GRAPHICS_UPGRADE_DATA, graphicsUpgradeData);
        jsonObject.put(KEY_PERF_FONT_FAMILY, fontFamily);
        // If neither fromJson nor toJson has run on this instance, this reports false even when
        // plugin visual-change actions are present.
        jsonObject.put(KEY_NEED_ANIMATION_LAYER,needAnimationLayer);
        return jsonObject;
    }

    /**
     * Expects a TEXT_ALIGN_* value but stores any int as given.
     */
    public void setTextAlignment(int textAlign) {
        this.textAlignment = textAlign;
    }

    public int getTextAlignment() {
        return textAlignment;
    }

    /**
     * The default is -1 until a size is set.
     */
    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * Defaults to true in the constructor and in resetToDefault.
     */
    public boolean useTextShadow() {
        return useTextShadow;
    }

    public void setUseTextShadow(boolean useTextShadow) {
        this.useTextShadow = useTextShadow;
    }

    /**
     * Appends a JSON clone of each given action, so the pasted actions share no instance with the
     * source list and later changes to either side do not leak.
     */
    public void addActionsFromArray(ArrayList<BaseAction> clipboardActions) {
        for(BaseAction a : clipboardActions)
        {
            this.actions.add(ActionFactory.getActionFromJsonString(a.toJsonString()));
        }
    } 

    /**
     * Same cloning rule as addActionsFromArray, applied to the events.
     */
    public void addEventsFromArray(ArrayList<BaseAction> clipboardEvents) {
        for(BaseAction a : clipboardEvents)
        {
            this.events.add(ActionFactory.getActionFromJsonString(a.toJsonString()));
        }
    }

    /**
     * Draws a fresh id, as the constructor does. A button duplicated with copy(false) can use this
     * to stop sharing its id.
     */
    public void recreateId() {
        this.id = Api.getUniqueId();
    }

    /**
     * Exchanges the two spans. A button spanning 2 columns and 1 row becomes 1 column and 2 rows.
     */
    public void swapColumnsAndRows() {
        int cols = spanColumns;
        spanColumns = spanRows;
        spanRows = cols;
    }

    /**
     * Reports that the button is undefined unless it has a title, an image, a graphics upgrade or
     * an opaque background. Colours, actions and spans are ignored, so a transparent button with
     * only actions still counts as undefined.
     */
    public boolean isUndefined() {
        if( (title!=null && !title.isEmpty()) || (imageName!=null && !imageName.isEmpty()) || (graphicsUpgradeId!=-1) || !isBackgroundTransparent)
        {
            return false;
        }
        
        return true;
    }

    /**
     * Flips the editor selection flag, which is never serialized or copied.
     */
    public void toggleSelected() {
        this.isSelected = !this.isSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Sets the selection flag directly. toggleSelected flips it instead.
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * "Default" is the value the constructor and resetToDefault store.
     */
    public String getFontFamily() {
        return fontFamily;
    }

    /**
     * Stores any string, null included. handleDifference does not compare this field, so a font
     * change alone sends no package.
     */
    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }
    
    
}
