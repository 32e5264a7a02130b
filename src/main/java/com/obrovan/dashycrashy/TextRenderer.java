package com.obrovan.dashycrashy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 *
 * TextRenderer.java
 *
 * Renders text display strings into bitmaps for the native code.
 */
public class TextRenderer {

    // #define's for TextRenderer FLAG values.
    private static final int FLAG_WRAP = 1;
    /**
     * Bit flags, combined by OR. For example, 3 means wrap plus smooth.
     */
    private static final int FLAG_SMOOTH = 2;
    private static final int FLAG_STRIKETHROUGH = 4;

    /**
     * Only the first constructed instance becomes the singleton. Later constructors skip all
     * initialisation, and instance() keeps returning the first.
     */
    private static TextRenderer s_instance = null;
    private static MainActivity s_mainActivity = null;

    private String m_displayString;
    private float m_fontSize;
    private float m_wrapWidth;
    private int m_flags;
    private Typeface m_font;
    private boolean m_formattingRequired;
    private boolean m_wrappingRequired;
    private Typeface m_boldFont;
    private int m_boldSegmentCount;
    private int[] m_boldSegments;
    private Typeface m_dashyFont = null;
    private Typeface m_dashyNumbersFont = null;
    private Typeface m_geogFont = null;
    private Typeface m_geogBoldFont = null;
    private Typeface m_emojiFont = null;
    private TextPaint m_textPaint = null;
    private StaticLayout m_textLayout = null;
    private boolean m_emojiArePlain = false;
    private boolean m_isEmoji = false;
    /**
     * Scales emoji text down. For example, size 40 becomes 38.
     */
    private final float EMOJI_SIZE_FIX = 0.95f;


    public TextRenderer(MainActivity mainActivity) {
        if (s_instance == null) {
            s_instance = this;
            s_mainActivity = mainActivity;
            m_fontSize = 40;
            m_wrapWidth = 2048;
            m_font = Typeface.DEFAULT;
            m_boldSegmentCount = 0;
            m_boldSegments = null;
        }
    }

    /**
     * instance
     *
     * @return the singleton object of the TextRenderer
     */
    public static TextRenderer instance() {
        return s_instance;
    }

    /**
     * onCreate
     *
     * Initialises the native side.
     */
    public void onCreate() {
        initialise();
    }

    /**
     * getStringWidth
     *
     * Measures the width of the input string.
     *
     * @return      float       Returns the width of the string, clamped to the wrap width when wrapping
     */
    public float getStringWidth() {

        // Measure the actual string width and wrap it if necessary
        float textWidth = m_textPaint.measureText(m_displayString);
        // Recomputes the wrap decision from the current paint. This matches the test in
        // setRenderText, because both compare the single-line width with m_wrapWidth.
        m_wrappingRequired = false;
        if ((m_flags & FLAG_WRAP) != 0) {
            if (textWidth > m_wrapWidth) {
                textWidth = m_wrapWidth;
                m_wrappingRequired = true;
            }
        }
        return textWidth;
    }

    /**
     * getStringHeight
     *
     * Measures the height of the input string.
     *
     * @return      float       Returns the height of the string, using the wrapped layout height when wrapping
     */
    public float getStringHeight() {

        // Measure the actual string width and wrap it if necessary
        float textWidth = m_textPaint.measureText(m_displayString);
        // The single-line height is bottom minus top from the font metrics. It is only replaced by
        // the layout height when wrapping.
        int textHeight = m_textPaint.getFontMetricsInt().bottom - m_textPaint.getFontMetricsInt().top;
        if ((m_flags & FLAG_WRAP) != 0) {
            if (textWidth > m_wrapWidth) {
                // Relies on setRenderText having built m_textLayout whenever wrapping is needed
                // for this string.
                textHeight = m_textLayout.getHeight();
            }
        }
        return textHeight;
    }

    /**
     * performTextRender
     *
     * Generate the Bitmap of the character according to the current input string.
     *
     * @param    renderingId     int         Identifier for this renderer
     * @param    textureWidth    int         Width of the texture to render.
     * @param    textureHeight   int         Height of the texture that will have the text rendered.
     * @return                   byte[]      The pixel data of the rendered text bitmap
     */
    public  byte[] performTextRender(int renderingId, int textureWidth, int textureHeight) {

        // Render the text into a bitmap.
        RenderTextTask executionTask = new RenderTextTask(this, renderingId, textureWidth, textureHeight, m_displayString);
        Bitmap textBitmap = executionTask.performTask();

        // Convert the Bitmap to a byte array.
        int byteSize = textBitmap.getWidth() * textBitmap.getHeight() * 4;
        ByteBuffer byteBuffer = ByteBuffer.allocate(byteSize);
        textBitmap.copyPixelsToBuffer(byteBuffer);
        return byteBuffer.array();
    }

    /**
     * setRenderText
     *
     * Stores the current text being displayed and calculates the required positioning
     * and lengths etc for rendering.
     *
     * @param utf8String            byte[]          UTF8 string to be decoded and stored.
     * @param fontScale             float           Font size for the rendered text
     * @param wrapWidth             float           The wrap width if FLAG_WRAP is set
     * @param flags                 int             The flags for the string as per const variables above
     * @param utf8FontName          byte[]          The font name to use for the string
     * @param colour                int             The string colour (unused)
     * @param boldSegmentCount      int             The number of segments of bold text
     * @param boldSegments          int[]           Array of start,end, start,end etc of bold segments
     */
    public void setRenderText(byte[] utf8String, float fontScale, float wrapWidth, int flags, byte[] utf8FontName,
                              int colour, int boldSegmentCount, int[] boldSegments) {

        m_displayString = new String(utf8String, Charset.forName("UTF-8"));
        m_fontSize = fontScale;
        m_wrapWidth = wrapWidth;
        m_flags = flags;
        String utfFontName = new String(utf8FontName, Charset.forName("UTF-8"));
        // Cleared first because only the Emoji branch of getFontForName sets it. The base font is
        // looked up before the bold font, so the bold lookup cannot change it.
        m_isEmoji = false;
        m_font = getFontForName(utfFontName);
        m_boldSegmentCount = boldSegmentCount;
        m_boldSegments = boldSegments;
        m_formattingRequired = boldSegmentCount > 0;
        if (m_formattingRequired) {

            // Bold segments always use the Geogrotesque bold font, whatever the base font is.
            m_boldFont = getFontForName("Geogrotesque-Bold");
        }

        // Create the text paint and set basic options (note, not the text yet, so that we have a basic paint to
        // use for measuring the string if necessary).
        if (m_isEmoji) {
            // Fix the font size a tad for the emoji font typeface
            m_fontSize *= EMOJI_SIZE_FIX;
        }
        // A fresh paint per string, so anti-alias, strike-through, colour and alignment from the
        // previous string never carry over.
        m_textPaint = new TextPaint();
        m_textPaint.setTypeface(m_font);
        m_textPaint.setTextSize(m_fontSize);
        m_textPaint.setStyle(Paint.Style.FILL);
        m_textPaint.setColor(0xFFFFFFFF);
        if ((m_flags & TextRenderer.FLAG_SMOOTH) != 0) {
            m_textPaint.setAntiAlias(true);
        }
        if ((m_flags & TextRenderer.FLAG_STRIKETHROUGH) != 0) {
            m_textPaint.setStrikeThruText(true);
        }
        // A plain emoji font is drawn black instead of the default white.
        if (m_emojiArePlain && m_font == m_emojiFont) {
            m_textPaint.setColor(0xFF000000);
        }

        // Check whether we are going to have to wrap the string.
        m_wrappingRequired = false;
        if ((m_flags & TextRenderer.FLAG_WRAP) != 0) {
            float textWidth = m_textPaint.measureText(m_displayString);
            if (textWidth > m_wrapWidth) {
                m_wrappingRequired = true;
            }
        }

        // Setup the more complex formatting.
        if (m_formattingRequired || m_wrappingRequired) {

            // Formatting for the string has been requested
            SpannableString spannableRender = new SpannableString(m_displayString);
            if (m_formattingRequired) {

                // Format the string segments
                int segment = 0;
                while (segment < m_boldSegmentCount) {

                    // Apply the bold font to the segment
                    CustomTypefaceSpan spanDelta = new CustomTypefaceSpan(m_boldFont);
                    // Segments are start/end pairs with the end excluded. Pairs {0,4,10,15} bold
                    // characters 0-3 and 10-14. The array needs at least 2 * count entries.
                    spannableRender.setSpan(spanDelta, m_boldSegments[segment * 2],
                            m_boldSegments[segment * 2 + 1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    segment++;
                }
            }

            // Create the string layout word wrapping text if required.
            if (!m_wrappingRequired) {
                // With bold formatting but no wrapping, a 4096-wide layout keeps the text on one
                // line. performTask centres with this width. For a 512-wide texture, x = (512 -
                // 4096) / 2 = -1792, which puts the layout's centre column at 256.
                m_wrapWidth = 4096;
            }
            m_textLayout = new StaticLayout(spannableRender, m_textPaint, (int) m_wrapWidth,
                    Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

        } else {

            // Simply center and print the string on the provided canvas
            m_textPaint.setTextAlign(Paint.Align.CENTER);
            m_textLayout = null;
        }
    }

    /**
     * getFontForName
     *
     * returns the typeface font for the name provided
     *
     * @param fontName      String      name of the font requested
     * @return              Typeface    reference to the created font.
     */
    private Typeface getFontForName(String fontName) {

        Typeface outputFont;
        // Each named font is loaded once and cached. A failed load caches Typeface.DEFAULT, so it
        // is not retried.
        if (fontName.equals("Dashy")) {
            if (m_dashyFont == null) {
                try {
                    m_dashyFont = Typeface.createFromAsset(s_mainActivity.getAssets(), "Dashy.ttf");
                } catch (Exception e) {
                    m_dashyFont = Typeface.DEFAULT;
                }
            }
            outputFont = m_dashyFont;

        } else if (fontName.equals("Dashynumbers")) {
            if (m_dashyNumbersFont == null) {
                try {
                    m_dashyNumbersFont = Typeface.createFromAsset(s_mainActivity.getAssets(), "Dashynumbers.ttf");
                } catch (Exception e) {
                    m_dashyNumbersFont = Typeface.DEFAULT;
                }
            }
            outputFont = m_dashyNumbersFont;

        } else if (fontName.equals("Geogrotesque-SemiBold")) {
            if (m_geogFont == null) {
                try {
                    m_geogFont = Typeface.createFromAsset(s_mainActivity.getAssets(), "Geogtq-Sb.otf");
                } catch (Exception e) {
                    m_geogFont = Typeface.DEFAULT;
                }
            }
            outputFont = m_geogFont;

        } else if (fontName.equals("Geogrotesque-Bold")) {
            if (m_geogBoldFont == null) {
                try {
                    m_geogBoldFont = Typeface.createFromAsset(s_mainActivity.getAssets(), "Geogtq-Bd.otf");
                } catch (Exception e) {
                    m_geogBoldFont = Typeface.DEFAULT;
                }
            }
            outputFont = m_geogBoldFont;

        } else if (fontName.equals("Emoji")) {
            if (m_emojiFont == null) {
                // The Emoji font starts as the Dashy font. Only below API 18 is the asset emoji
                // font tried, and only on success are emoji drawn plain in black.
                m_emojiFont = getFontForName("Dashy");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    try {
                        m_emojiFont = Typeface.createFromAsset(s_mainActivity.getAssets(), "NotoEmoji-Regular.ttf");
                        m_emojiArePlain = true;
                    } catch (Exception e) {
                        m_emojiArePlain = false;
                    }
                }
            }
            outputFont = m_emojiFont;
            // Set on every Emoji lookup, including cached ones, so setRenderText scales the size
            // each time.
            m_isEmoji = true;

        } else {
            // Unknown names fall back to the default typeface and are not cached.
            outputFont = Typeface.DEFAULT;
        }
        return outputFont;
    }

    /**
     *
     * CustomTypefaceSpan used to apply a new font to the text renderer
     *
     */
    public class CustomTypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        public CustomTypefaceSpan(Typeface typeface) {

            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint drawState) {

            apply(drawState);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {

            apply(paint);
        }

        /**
         * Only the typeface is swapped. Size, colour and flags still come from the paint.
         */
        private void apply(Paint paint) {

            paint.setTypeface(typeface);
        }
    }

    /**
     *
     * Task to draw the font bitmap.
     */
    private class  RenderTextTask {

        int m_renderingId;    // ID of the object being rendered
        TextRenderer m_ownerInterface;    // Matching owning TextRenderer object
        String m_inputString; // Input string to render.
        int m_textureWidth;   // Width of the texture to render.
        int m_textureHeight;  // Height of the texture that will have the text rendered.
        float[] m_sizes;
        float[] m_xPositions;
        float[] m_yPositions;
        int[] m_characterCounts;
        int[] m_colours;
        int[] m_characterCodes;

        RenderTextTask(TextRenderer ownerInterface, int renderingId, int textureWidth, int textureHeight,
                String inputString) {

            this.m_ownerInterface = ownerInterface;
            this.m_renderingId = renderingId;
            this.m_textureWidth = textureWidth;
            this.m_textureHeight = textureHeight;
            this.m_inputString = inputString;
        }

        /**
         * performTask
         *
         * Barebones text render onto a new Bitmap for the string being rendered.
         *
         * @return Bitmap               for the full string to render
         */
        protected Bitmap performTask() {

            // Create the full destination text render Bitmap bounds.
            Bitmap textImage = Bitmap.createBitmap(m_textureWidth, m_textureHeight, Bitmap.Config.ARGB_8888);
            textImage.eraseColor(0x00000000);
            Canvas renderCanvas;
            renderCanvas = new Canvas(textImage);

            // Use the prepared layout if formatting or wrapping are applied
            if (m_wrappingRequired || m_formattingRequired) {

                // Draw the text with the switched font and complex paragraph style.
                int stringHeight = m_textLayout.getHeight();
                float xPosition = (textImage.getWidth() - m_wrapWidth) / 2f;
                // The integer division happens before the conversion to float. For example, 64 -
                // 45 gives 9, not 9.5.
                float yPosition = (textImage.getHeight() - stringHeight) / 2;
                renderCanvas.save();
                renderCanvas.translate(xPosition, yPosition);
                m_textLayout.draw(renderCanvas);
                renderCanvas.restore();

            } else {

                // Position the text centrally and adjusted for the visual centralisation.
                int yAdjust = -m_textPaint.getFontMetricsInt().top;
                yAdjust += (int) ((m_textureHeight - getStringHeight()) / 2f);
                renderCanvas.drawText(m_inputString, m_textureWidth / 2f, yAdjust, m_textPaint);
            }

            // Return the completed text render.
            return textImage;
        }
    }

    // The native C++ initialisation method.
    public static native void initialise();

    // The native C++ destruction method.
    public static native void destroy();
}
