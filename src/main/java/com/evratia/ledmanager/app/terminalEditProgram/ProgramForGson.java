/*
 * Holds the program tree and converts it to and from XML by reflection, with no code written per
 * class. serialize walks the objects through write, which picks text, list or field output from
 * each value's runtime type. parse walks the elements through read, which picks the same three
 * cases from the declared field type. Both directions take their fields from fieldsOf, so adding,
 * renaming or retyping a field changes the file format. Every field must be a String, a List of
 * model objects or a model class, and parse returns the tree without storing it in root.
 */
package com.evratia.ledmanager.app.terminalEditProgram;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The program model: root.body holds the screen size and the pages, each page its regions, each
 * region its items. Numbers and colours are kept as strings, as the editor reads and writes them.
 * The .vsn file is XML with one element per non-null field, named after the field: a string is the
 * element's text, an object its child elements, and a list holds one element per entry, named after
 * the entry's class (for example root/body/pages/Page/regions/Region/items/Item). Gson turns the
 * same fields into the in-memory JSON used for undo.
 */
public class ProgramForGson {

    // The file this program was read from; not part of the program itself.
    private transient File file;

    /**
     * serialize needs this to be non-null, because write calls getClass on any value that is not a
     * String or a List.
     */
    public VsnRoot root;

    /**
     * Leaves root null until the caller assigns what parse returns.
     */
    public ProgramForGson(File file) {
        this.file = file;
    }

    public ProgramForGson(VsnRoot root) {
        this.root = root;
    }

    /**
     * Reads a .vsn document written by serialize. An element that names no field of its object
     * throws XmlPullParserException.
     */
    public VsnRoot parse(InputStream inputStream) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser detect the encoding from the document itself.
        parser.setInput(inputStream, null);
        // Moves past the XML declaration and whitespace to the first start tag. That element's
        // name is not checked, so it is read as VsnRoot whatever it is called.
        parser.nextTag();
        // read leaves the parser on the root's end tag, and nothing after it is read.
        return (VsnRoot) read(parser, VsnRoot.class);
    }

    /**
     * Writes the program as the document's root element; the caller starts and ends the document.
     */
    public void serialize(XmlSerializer serializer) throws IOException {
        // The tag root matches the field name, though parse never checks it.
        write(serializer, "root", root);
    }

    private static void write(XmlSerializer serializer, String tag, Object value) throws IOException {
        serializer.startTag(null, tag);
        // Every value gets an element, so an empty string still gives an empty element, which read
        // turns back into an empty string rather than null.
        if (value instanceof String) {
            serializer.text((String) value);
        } else if (value instanceof List) {
            // Each entry is tagged with its runtime simple name, for example Region for
            // ProgramForGson.Region. read ignores that tag and builds every entry as the list's
            // declared element type. A null entry would throw on getClass.
            for (Object entry : (List<?>) value) {
                write(serializer, entry.getClass().getSimpleName(), entry);
            }
        } else {
            // Any other value is written field by field in fieldsOf order: subclass fields first,
            // then superclass fields.
            for (Field field : fieldsOf(value.getClass())) {
                try {
                    Object fieldValue = field.get(value);
                    // Null fields are left out, so on reading they keep what the constructor gave
                    // them: null for a constructor argument, or a default such as borderWidth "0"
                    // or the new ScreenInfo of VsnBody.
                    if (fieldValue != null) {
                        write(serializer, field.getName(), fieldValue);
                    }
                } catch (IllegalAccessException e) {
                    // Rethrown unchecked because the method declares only IOException.
                    throw new IllegalStateException(e);
                }
            }
        }
        serializer.endTag(null, tag);
    }

    /**
     * The parser stands on the element's start tag and is left on its end tag. An object is made
     * with its class's only constructor, all arguments null, and then filled from the child elements.
     */
    private static Object read(XmlPullParser parser, Type type) throws XmlPullParserException, IOException {
        // For a field such as ArrayList<Region> the raw type is ArrayList. The cast to Class
        // assumes there are no wildcard or type-variable field types, and the model declares none.
        Class<?> rawType = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (rawType == String.class) {
            // nextText returns the element's text and leaves the parser on its end tag, as the
            // contract above needs; an element holding child elements here throws.
            return parser.nextText();
        }
        try {
            if (List.class.isAssignableFrom(rawType)) {
                // A raw List field type would fail this cast, so every list field must name its
                // entry type.
                Type entryType = ((ParameterizedType) type).getActualTypeArguments()[0];
                // Always an ArrayList, which is the type the model's list fields are declared as.
                ArrayList<Object> list = new ArrayList<>();
                // Each nextTag lands either on the next entry's start tag or on the list element's
                // end tag, which ends the loop. An empty element therefore gives an empty list,
                // not null.
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    list.add(read(parser, entryType));
                }
                return list;
            }
            // Takes the first declared constructor; the order of getDeclaredConstructors is not
            // specified, which is why each model class needs exactly one. Example: Page receives
            // nine nulls, while VsnBody receives none and still creates its ScreenInfo.
            Constructor<?> constructor = rawType.getDeclaredConstructors()[0];
            constructor.setAccessible(true);
            // The array length equals the parameter count and holds only nulls, so a constructor
            // with a primitive parameter would fail here. All of the model's parameters are
            // reference types.
            Object object = constructor.newInstance(new Object[constructor.getParameterTypes().length]);
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                // Matching is by exact, case-sensitive field name, so the tag HhourScale fills
                // Item.HhourScale.
                Field field = findField(rawType, parser.getName());
                if (field == null) {
                    // One unexpected element aborts the whole parse instead of being skipped.
                    throw new XmlPullParserException("unknown element " + parser.getName(), parser, null);
                }
                // The generic type is passed on so a list field knows its entry type. The parsed
                // value replaces whatever the constructor or a field initializer set.
                field.set(object, read(parser, field.getGenericType()));
            }
            return object;
        } catch (ReflectiveOperationException e) {
            // Reflection failures, including an exception thrown inside a model constructor,
            // surface as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Rebuilds the field list on every call, so reading an object costs one fieldsOf walk per
     * child element. The first match wins, so a subclass field hides a superclass field of the
     * same name.
     */
    private static Field findField(Class<?> type, String name) {
        for (Field field : fieldsOf(type)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    private static List<Field> fieldsOf(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Walks from the class up to Object, so inherited fields are included: HourTextStyle
        // declares none of its own and gets the thirteen of TextStyle.
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Static fields, transient fields such as ProgramForGson.file, and synthetic
                // fields are neither written nor accepted on reading.
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    // Private fields are made accessible too, so Item.BackColor is written and
                    // read like the public fields.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * read calls its one constructor with a null body, then sets body from the body element; body
     * stays null if that element is missing.
     */
    public static class VsnRoot {
        public VsnBody body;

        public VsnRoot(VsnBody body) {
            this.body = body;
        }
    }

    public static class VsnBody {
        public ScreenInfo info;
        /**
         * Null until set. serialize leaves a null list out, and parse then leaves it null.
         */
        public ArrayList<Page> pages;

        public VsnBody() {
            // Created here so info is never null on a new body, even when the file has no info
            // element.
            info = new ScreenInfo();
        }
    }

    /**
     * The screen the program is made for, in pixels.
     */
    public static class ScreenInfo {
        public String width;
        public String height;
    }

    /**
     * read builds a Page with nine nulls and fills it element by element, so bgImage or bgAudio
     * stay null when their elements are absent.
     */
    public static class Page {
        public String id;
        public String name;
        public String playMode;
        public String duration;
        public String playTimes;
        public String bgColor;
        public String bgImage;
        public String bgAudio;
        public ArrayList<Region> regions;

        public Page(String id, String name, String playMode, String duration, String playTimes, String bgColor,
                    String bgImage, String bgAudio, ArrayList<Region> regions) {
            this.id = id;
            this.name = name;
            this.playMode = playMode;
            this.duration = duration;
            this.playTimes = playTimes;
            this.bgColor = bgColor;
            this.bgImage = bgImage;
            this.bgAudio = bgAudio;
            this.regions = regions;
        }
    }

    /**
     * type "singleline_scroll" marks a go-words region; layer is its place in the stack, "1" on
     * top.
     */
    public static class Region {
        public String id;
        public String name;
        public String type;
        public String layer;
        public String visible;
        public RegionRect bound;
        public ArrayList<Item> items;

        public Region(String id, String name, String type, String layer, String visible, RegionRect bound,
                      ArrayList<Item> items) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.layer = layer;
            this.visible = visible;
            this.bound = bound;
            this.items = items;
        }
    }

    /**
     * Position and size in screen pixels. borderWidth "0" means no border.
     */
    public static class RegionRect {
        public String x;
        public String y;
        public String width;
        public String height;
        /**
         * Field initializers run during read's null constructor call, so a file without
         * borderWidth or borderColor gets these defaults. serialize writes them whenever they are
         * non-null.
         */
        public String borderWidth = "0";
        public String borderColor = "0xFFFF0000";

        public RegionRect(String x, String y, String width, String height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Type "2" image, "3" video, "4" single-line text, "5" multi-line text, "6" gif, "9" clock
     * (IsAnolog "0" digital). A new item has every text field empty.
     */
    public static class Item {
        /**
         * Every String field starts as an empty string, so serialize writes an element for each
         * one even on a new item. The nested objects below start null and are left out until set.
         */
        public String Type = "";
        public String Name = "";
        public String Text = "";
        public String TextColor = "";
        /**
         * Although private, this field is included by fieldsOf, so it is stored in the file like
         * the public fields; other code uses the accessors.
         */
        private String BackColor = "";
        public String Duration = "";
        public String ReserveAS = "";
        public String BeGlaring = "";
        public String IsScroll = "";
        public String IsHeadConnectTail = "";
        public String RepeatCount = "";
        public String IsScrollByTime = "";
        public String Speed = "";
        public String SpeedByFrame = "";
        public String IfSpeedByFrame = "";
        public String PlayLength = "";
        public String PlayTimes = "";
        public String CenteralAlign = "";
        public String IsAnolog = "";
        public String ZoneDescripID = "";
        public String TimeZone = "";
        /**
         * Field names are the tag names, so Alhpa, like IsAnolog and HhourScale, must keep this
         * spelling for files to read back.
         */
        public String Alhpa = "";
        public InEffect inEffect;
        public Effect effect;
        public FileSourceInfo FileSource;
        public MultiPicInfo MultiPicInfo;
        public ScrollPicInfo ScrollPicInfo;
        public LogFontInfo LogFont;
        public DigitalClockConfig DigitalClock;
        public AnalogClock AnologClock;
        public HourScale HhourScale;
        public MinuteScale MinuteScale;

        public String getBackColor() {
            return BackColor;
        }

        public void setBackColor(String backColor) {
            BackColor = backColor;
        }

        /**
         * True when the item names a file and that file is on this device.
         */
        public boolean fileSourceExists() {
            // The checks run in order, so a null FileSource or an empty path returns false before
            // any File is created.
            return FileSource != null && FileSource.hasFile() && new File(FileSource.path).exists();
        }

        public String getAbsFilePath() {
            // Returns path exactly as stored, whatever isRelative says, and throws
            // NullPointerException when FileSource is null.
            return FileSource.path;
        }
    }

    /**
     * InEffect and Effect have the same fields but are separate types, written under their own
     * field names inEffect and effect.
     */
    public static class InEffect {
        public String type;
        public String time;

        public InEffect(String type, String time) {
            this.type = type;
            this.time = time;
        }
    }

    public static class Effect {
        public String type;
        public String time;

        public Effect(String type, String time) {
            this.type = type;
            this.time = time;
        }
    }

    /**
     * isRelative "1": path is relative to the .vsn file's folder (the upload copy); "0": absolute.
     */
    public static class FileSourceInfo {
        public String isRelative;
        public String path;
        public String name;

        public FileSourceInfo(String isRelative, String path, String name) {
            this.isRelative = isRelative;
            this.path = path;
            this.name = name;
        }

        public boolean hasFile() {
            // Both null and an empty string count as no file.
            return path != null && path.length() > 0;
        }
    }

    /**
     * Has only the default constructor, so read calls it with no arguments and sets stayTime from
     * its element.
     */
    public static class MultiPicInfo {
        public String stayTime;
    }

    public static class ScrollPicInfo {
        public String OnePicDuration;
    }

    public static class LogFontInfo {
        public String height;
        public String weight;
        public String italic;
        public String underline;
        public String faceName;
    }

    /**
     * showFlags holds the parts shown as bits; colours are decimal ARGB.
     */
    public static class DigitalClockConfig {
        public String dateStyle;
        public String showFlags;
        public String FontName;
        public String FontWeight;
        public String fontSize;
        public String textColor;
        public String italic;
        public String underline;
        public String StrikeOut;
        public String CharSet;
    }

    /**
     * flags bit 0x10000 shows the date and 0x40000 the week day; hand colours are "0xAARRGGBB".
     */
    public static class AnalogClock {
        public String Style;
        public String flags;
        public String hourHandColor;
        public String minuteHandColor;
        public String secondHandColor;
        public String ShowHour;
        public String ShowWeek;
        public String ShowDate;
        public String ShowText;
        public ClockFaceStyle textStyles;
    }

    /**
     * The fonts and colours (decimal ARGB) of the texts on an analog clock's face.
     */
    public static class ClockFaceStyle {
        /**
         * Each font field is declared with its own TextStyle subclass, so read builds the matching
         * subclass from the field type. The element names are the field names, not the class
         * names.
         */
        public HourTextStyle hourScaleFont;
        public String HourColor;
        public WeekTextStyle weekFont;
        public String weekColor;
        public DateTextStyle dateFont;
        public String dateColor;
        public TextStyle fixedTextFont;
        public String fixedTextColor;
        public TitleTextStyle TitleFont;
    }

    /**
     * A font in the order of a Windows LOGFONT: size is the height, weight "700" is bold, family the
     * face name.
     */
    public static class TextStyle {
        /**
         * read calls this with thirteen nulls and then sets each field from its element, so the
         * parameter order does not matter for files.
         */
        public String size;
        public String width;
        public String escapement;
        public String orientation;
        public String weight;
        public String italic;
        public String underline;
        public String strikeOut;
        public String charSet;
        public String outPrecision;
        public String clipPrecision;
        public String quality;
        public String family;

        public TextStyle(String size, String width, String escapement, String orientation, String weight,
                         String italic, String underline, String strikeOut, String charSet, String outPrecision,
                         String clipPrecision, String quality, String family) {
            this.size = size;
            this.width = width;
            this.escapement = escapement;
            this.orientation = orientation;
            this.weight = weight;
            this.italic = italic;
            this.underline = underline;
            this.strikeOut = strikeOut;
            this.charSet = charSet;
            this.outPrecision = outPrecision;
            this.clipPrecision = clipPrecision;
            this.quality = quality;
            this.family = family;
        }
    }

    /**
     * Adds no fields. The four subclasses differ only as types, and each is written under the name
     * of the field that holds it.
     */
    public static class HourTextStyle extends TextStyle {
        public HourTextStyle(String size, String width, String escapement, String orientation, String weight,
                             String italic, String underline, String strikeOut, String charSet, String outPrecision,
                             String clipPrecision, String quality, String family) {
            super(size, width, escapement, orientation, weight, italic, underline, strikeOut, charSet, outPrecision,
                    clipPrecision, quality, family);
        }
    }

    public static class WeekTextStyle extends TextStyle {
        public WeekTextStyle(String size, String width, String escapement, String orientation, String weight,
                             String italic, String underline, String strikeOut, String charSet, String outPrecision,
                             String clipPrecision, String quality, String family) {
            super(size, width, escapement, orientation, weight, italic, underline, strikeOut, charSet, outPrecision,
                    clipPrecision, quality, family);
        }
    }

    public static class DateTextStyle extends TextStyle {
        public DateTextStyle(String size, String width, String escapement, String orientation, String weight,
                             String italic, String underline, String strikeOut, String charSet, String outPrecision,
                             String clipPrecision, String quality, String family) {
            super(size, width, escapement, orientation, weight, italic, underline, strikeOut, charSet, outPrecision,
                    clipPrecision, quality, family);
        }
    }

    public static class TitleTextStyle extends TextStyle {
        public TitleTextStyle(String size, String width, String escapement, String orientation, String weight,
                              String italic, String underline, String strikeOut, String charSet, String outPrecision,
                              String clipPrecision, String quality, String family) {
            super(size, width, escapement, orientation, weight, italic, underline, strikeOut, charSet, outPrecision,
                    clipPrecision, quality, family);
        }
    }

    /**
     * The hour or minute marks of an analog clock: shape "0" round, "1" square, "2" numerals
     * (hours only).
     */
    public static class HourScale {
        public String color;
        public String shape;
        public String width;
        public String height;

        public HourScale(String color, String shape, String width, String height) {
            this.color = color;
            this.shape = shape;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Same four fields as HourScale, but a separate type, used by the Item field MinuteScale.
     */
    public static class MinuteScale {
        public String color;
        public String shape;
        public String width;
        public String height;

        public MinuteScale(String color, String shape, String width, String height) {
            this.color = color;
            this.shape = shape;
            this.width = width;
            this.height = height;
        }
    }
}
