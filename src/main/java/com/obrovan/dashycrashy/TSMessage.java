package com.obrovan.dashycrashy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.ByteBuffer;

/**
 *
 * The TSMessage.java
 *
 *
 * Handles displaying popup messages on screen.
 */
public class TSMessage {

    /**
     * Fixed capacity for the three parallel arrays. An image ID is an index into all three, and
     * IDs are never reused because nothing in this class removes entries.
     */
    private static final int MAX_IMAGES = 64;	// The maximum number of display images allowed.
    private Activity mActivity;	// The main activity for the application instance
    private volatile View mMessageView = null;	// The view containing the message
    private PhoenixView mView;	// The owning view object
    private Typeface mFontTitle;
    /**
     * Guards against queuing a second UI-thread update while one is pending. Public calls set it
     * before posting and refuse to run while it is set. Each posted runnable clears it as its last
     * step.
     */
    private volatile boolean mUIThreadActive = false;	// Set between runOnUIThread and its completion.
    private int mMessageHeight = 200;
    private int mImageTotal = 0;
    private Bitmap[] mImageList = new Bitmap[MAX_IMAGES];	// Images to be displayed
    private String[] mImageUriList = new String[MAX_IMAGES];	// Image URIs
    private String[] mImageIDList = new String[MAX_IMAGES];	// Image player IDs
    private boolean isVisible = false;


    /**
     * The native init calls run before anything else. The message view itself is not created here
     * but later by setup(). Until then every display call is refused.
     */
    public TSMessage(PhoenixView view, Activity activity) {

        mActivity = activity;
        mView = view;

        // Initialise the native interface
        nativeTSMessageInit();
        nativeTSMessageViewInit();

        // Setup fonts etc.
        mFontTitle = Typeface.SANS_SERIF;
    }

    // The native C++ method called once when the object is created
    private native void nativeTSMessageInit();

    // The native C++ method to initialise the message view.
    private native void nativeTSMessageViewInit();

    /**
     * addToImageList
     *
     * Decodes the encoded image and stores it into the list of
     * available images for displaying in the message.
     *
     * @param imageData
     *              byte[]           Encoded image data
     * @param imageDataLength
     *              int             The length of the image data
     * @return      int             The returned image ID to be used for the player icon
     */
    public int addToImageList(byte[] imageData, int imageDataLength) {

        // Check that we haven't filled up already
        if (mImageTotal == MAX_IMAGES) {
            return -1;
        }

        // Decode the image
        Bitmap image;
        // A null result means the bytes could not be decoded. In that case nothing is stored and
        // the caller gets -1, the same as when the list is full.
        image = BitmapFactory.decodeByteArray(imageData, 0, imageDataLength);
        if (image == null) {
            return -1;
        }

        // Add the image
        mImageList[mImageTotal] = image;
        // Decoded images have no player or URI, so both are stored as blank strings. This keeps
        // the equals() lookups in getImageIdFromUri working on a non-null entry.
        mImageIDList[mImageTotal] = "";
        mImageUriList[mImageTotal] = "";
        
        // Returns the slot index before incrementing, so the first image gets ID 0 and the count
        // becomes 1.
        return mImageTotal++;
    }

    /**
     * addToImageList
     *
     * Adds the image bitmap to the list of available images for displaying in
     * the message. Assigns the image according
     * to the image URI.
     *
     * @param imageRaw
     *              Bitmap          Decoded image bitmap
     * @param googleID
     *              String          google ID of the player
     * @param imageUri
     *              String          URI of the image
     * @return      int             The returned image ID to be used for the player icon
     */
    public int addToImageList(Bitmap imageRaw, String googleID, String imageUri) {

        // Check that we haven't filled up already
        if (mImageTotal == MAX_IMAGES) {
            return -1;
        }

        // Add the image
        mImageList[mImageTotal] = imageRaw;
        mImageIDList[mImageTotal] = googleID;
        mImageUriList[mImageTotal] = imageUri;

        return mImageTotal++;
    }

    /**
     * getImageWidth
     *
     * Get the width of one of the added images.
     *
     * @param imageID
     *              int             The image ID

     * @return      int             The width of the image
     */
    public int getImageWidth(int imageID) {

        int width = 0;
        // IDs outside 0..mImageTotal-1, including the -1 failure value, give 0 instead of
        // throwing.
        if (imageID >= 0 && imageID < mImageTotal) {
            width = mImageList[imageID].getWidth();
        }
        return width;
    }

    /**
     * getImageHeight
     *
     * Get the height of one of the added images.
     *
     * @param imageID
     *              int             The image ID

     * @return      int             The height of the image
     */
    public int getImageHeight(int imageID) {

        int height = 0;
        if (imageID >= 0 && imageID < mImageTotal) {
            Bitmap image = mImageList[imageID];
            height = image.getHeight();
        }
        return height;
    }

    /**
     * getImageData
     *
     * Get the data from one of the images.
     *
     * @param imageID
     *              int             The image ID
     * @return      byte[]          The buffer of image data
     */
    public byte[] getImageData(int imageID) {

        byte[] data = null;
        if (imageID >= 0 && imageID < mImageTotal) {
            Bitmap image = mImageList[imageID];
            // The size includes any row padding. For example, a 100x50 bitmap with 400 row bytes
            // gives 20000 bytes, copied in the bitmap's own pixel format.
            int length = image.getRowBytes() * image.getHeight();
            ByteBuffer byteBuffer = ByteBuffer.allocate(length);
            image.copyPixelsToBuffer(byteBuffer);
            data = byteBuffer.array();
        }
        return data;
    }

    /**
     * getImageIdFromUri
     *
     * Returns the image ID according to the image URI associated with it.
     *
     * @param      imageUri
     *                      String               Java string for the image URI
     * @return      int      The image ID, -1 if not found
     */
     public int getImageIdFromUri(String imageUri) {

        int imageID = -1;
        for (int loop = 0; loop < mImageTotal; loop++) {
            // The first match wins, so a URI added twice always resolves to its earliest ID.
            if (mImageUriList[loop].equals(imageUri)) {
                imageID = loop;
                break;
            }
        }
        return imageID;
    }

    /**
     * getPlayerIdFromImage
     *
     * Returns the player ID according to the image ID.
     *
     * @param      imageID
     *                      int          Image ID associated with this player
     * @return      String               player ID image was from, blank if not able to find.
     */
    public String getPlayerIdFromImage(int imageID) {

        String idString = "";
        if (imageID >= 0 && imageID < mImageTotal) {
            idString = mImageIDList[imageID];
        }
        return idString;
    }

    /**
     * showMessage
     *
     * Sets the message contents and makes the message view visible.
     *
     * @param imageID
     *              int             The image ID to display in the message
     * @param imageColour
     *              int             The image colour (unused)
     * @param title
     *              String          The topline title for the message.
     * @param subTitle
     *              String          The subtitle for the message line.
     * @param titleStrikethrough
     *              boolean         Flag set if the title should be struck through.
     * @param rightAlignment
     *              boolean         Flag set if the player name is to be right aligned.
     * @return      boolean         True if the message was initiated, or false if already active.
     */
    public boolean showMessage(final int imageID, final int imageColour, final String title, final String subTitle,
                               final boolean titleStrikethrough, final boolean rightAlignment) {

        boolean messageActive = false;
        // Returns false when setup() has not yet created the view or another UI update is still
        // pending. The caller is expected to try again later.
        if (mMessageView != null && !mUIThreadActive) {

            // Initialise the message contents before displaying it.
            // Set on the calling thread before posting, so any call made before the runnable
            // finishes is refused.
            mUIThreadActive = true;
            mActivity.runOnUiThread(new Runnable() {
                public void run() {

                    // Calculate the height to show the message from the top.
                    Context context = mActivity.getApplicationContext();
                    float density = context.getResources().getDisplayMetrics().density;
                    // Converts 200 dp to pixels. For example, density 2.0 gives 400.
                    // setViewPercent and hideMessage use this value, so before the first show they
                    // work with the raw 200.
                    mMessageHeight = (int) (200 * density);

                    // Initialise the message text contents and strike-through
                    TextView textLine;
                    textLine = mMessageView.findViewById(R.id.titleView1);
                    if (textLine != null) {
                        textLine.setText(title);
                        // Flags are rebuilt from anti-alias alone on every show, so a
                        // strike-through from an earlier message does not carry over.
                        int flags = Paint.ANTI_ALIAS_FLAG;
                        if (titleStrikethrough) {
                            flags |= Paint.STRIKE_THRU_TEXT_FLAG;
                        }
                        textLine.setPaintFlags(flags);
                    }
                    TextView subTitleLine = mMessageView.findViewById(R.id.messageView2);
                    if (subTitleLine != null) {
                        subTitleLine.setText(subTitle);
                    }

                    // Initialise the image contents and offset the screen position of the text if required.
                    boolean playerImage = false;
                    ImageView imageView;
                    imageView = mMessageView.findViewById(R.id.imageView1);
                    if (imageID >= 0 && imageID < mImageTotal && imageView != null) {
                        playerImage = true;
                        imageView.setImageBitmap(mImageList[imageID]);
                    }
                    // The centring below only happens when there is both a title view and a valid
                    // image. Otherwise the views keep their previous translation.
                    if (textLine != null && playerImage) {

                        // Get the offset to the message for the size of the image
                        int imagePad = 16;
                        // Widths are read on the UI thread at run time. A view not yet laid out
                        // reports 0.
                        int imageOffset = imagePad + imageView.getWidth();

                        // Workout the message size with wrapping text lines
                        Rect textBounds = new Rect();
                        textLine.getPaint().getTextBounds(title, 0, title.length(), textBounds);
                        int maxLineWidth = textBounds.width();
                        int newLineWidth = maxLineWidth;
                        // When the title is at least as wide as its view, it estimates the widest
                        // line after wrapping at spaces. That width is used for centring instead
                        // of the full single-line width.
                        if (maxLineWidth >= textLine.getWidth()) {
                            newLineWidth = textLine.getWidth();
                            int lastBreakPos = 0;
                            int lastBreakWidth = 0;
                             for (int count = 0; count < title.length(); count++) {
                                if (title.charAt(count) != ' ') {
                                    // Moves count to the next space or to the last character. The
                                    // measurement then covers the prefix up to and including that
                                    // character.
                                    while (title.charAt(count) != ' ' && count < title.length() - 1) {
                                        count++;
                                    }
                                    textLine.getPaint().getTextBounds(title, 0, count + 1, textBounds);
                                    // Once a prefix reaches the view width, the wrap point is the
                                    // last break that still fit. The wider of the remaining text
                                    // and the fitted prefix is kept as the line width.
                                    if (textBounds.width() >= newLineWidth) {
                                        textLine.getPaint().getTextBounds(title, lastBreakPos, title.length(), textBounds);
                                        if (textBounds.width() > lastBreakWidth) {
                                            newLineWidth = textBounds.width();
                                        } else {
                                            if (lastBreakWidth > 0) {
                                                newLineWidth = lastBreakWidth;
                                            }
                                        }
                                        break;
                                    } else {
                                        lastBreakWidth = textBounds.width();
                                        lastBreakPos = count;
                                    }
                                }
                            }
                        }
                        int lineWidth = newLineWidth;

                        // Offset the text views position to the right by the width of the image
                        int screenWidth = mMessageView.getWidth();
                        int imageMID = (lineWidth + imageOffset) / 2;
                        int positionOffset = -imageMID;
                        positionOffset += screenWidth / 2;
                        // Divides rather than multiplies by density. At density 2.0 this subtracts
                        // 9 px.
                        int pixelEdge = (int) (18 / density);   // 18 is the magic number to fix the alignment
                        positionOffset -= pixelEdge;
                        imageView.setTranslationX(positionOffset);
                        if (!rightAlignment) {
                            textLine.setTranslationX(positionOffset + imageOffset);
                        } else {
                            // For right alignment the text is shifted left by the unused width of
                            // the text view, so its right edge sits where a left-aligned line
                            // would end.
                            textLine.setTranslationX(positionOffset + imageOffset - (textLine.getWidth() - lineWidth));
                        }
                    }

                    // Move the view off screen and make visible.
                    mMessageView.setTop(-mMessageHeight);
                    mMessageView.setVisibility(View.VISIBLE);
                    mMessageView.requestLayout();
                    isVisible = true;
                    mUIThreadActive = false;
                }
            });
            messageActive = true;
        }
        return messageActive;
    }

    /**
     * setViewPercent
     *
     * Set the vertical position of the message view by a interpolated percentage.
     *
     * @param percent
     *              float   Percentage through the movement in the view
     * @return      boolean  True if the position update was initiated.
     */
    public boolean setViewPercent(final float percent) {

        // Reports false when the move could not be queued because the view is missing or an update
        // is pending.
        boolean messageActive = true;
        if (mMessageView != null && !mUIThreadActive) {

            mUIThreadActive = true;
            mActivity.runOnUiThread(new Runnable() {
                public void run() {

                    // Calculate the new percentage position of the view
                    float delta = -mMessageHeight;
                    float position = 0;
                    // Linear from -height to 0. Percent 0 is fully hidden, 1 is flush with the
                    // top, and 0.5 with a height of 400 gives -200. Percent is not clamped.
                    position = (position - delta) * percent + delta;
                    mMessageView.setTop((int) position);

                    mUIThreadActive = false;
                }
            });
        } else {
            messageActive = false;
        }
        return messageActive;
    }

    /**
     * setMessage
     *
     * Sets the message lines and icon image for the message.
     *
     * @param imageID
     *              int             The image ID to display in the message
     * @param imageColour
     *              int             The image colour (unused)
     * @param title
     *              String          The topline title for the message.
     * @param subTitle
     *              String          The subtitle for the message line.
     * @return      boolean         True if the message was initiated, or false if already active.
     */
    public boolean setMessage(final int imageID, final int imageColour, final String title, final String subTitle) {

        // Returns false when the update could not be queued. Unlike showMessage, this does not
        // change visibility or position.
        boolean messageActive = true;
        if (mMessageView != null && !mUIThreadActive) {

            // Initialise the message contents before displaying it.
            mUIThreadActive = true;
            mActivity.runOnUiThread(new Runnable() {
                public void run() {

                    // Initialise the message text contents.
                    TextView textLine;
                    textLine = mMessageView.findViewById(R.id.titleView1);
                    // An empty title or subtitle leaves the current text in place. setTitle and
                    // setSubTitle instead apply whatever they are given.
                    if (textLine != null && !title.isEmpty()) {
                        textLine.setText(title);
                    }
                    textLine = mMessageView.findViewById(R.id.messageView2);
                    if (textLine != null && !subTitle.isEmpty()) {
                        textLine.setText(subTitle);
                    }

                    // Initialise the image contents.
                    ImageView imageView;
                    imageView = mMessageView.findViewById(R.id.imageView1);
                    if (imageID >= 0 && imageID < mImageTotal && imageView != null) {
                        imageView.setImageBitmap(mImageList[imageID]);
                    }
                    mUIThreadActive = false;
                }
            });
        } else {
            messageActive = false;
        }
        return messageActive;
    }

    /**
     * setTitle
     *
     * Set the title text for the message.
     *
     * @param text
     *              String          The title text to display.
     */
    public void setTitle(final String text) {

        if (mMessageView != null && !mUIThreadActive) {

            // Initialise the message contents before displaying it.
            mUIThreadActive = true;
            mActivity.runOnUiThread(new Runnable() {
                public void run() {

                    // Initialise the message text contents.
                    TextView textLine;
                    textLine = mMessageView.findViewById(R.id.titleView1);
                    if (textLine != null) {
                        textLine.setText(text);
                    }
                    mUIThreadActive = false;
                }
            });
        }
    }

    /**
     * setSubTitle
     *
     * Set the subTitle text for the message.
     *
     * @param text
     *              String          The subtitle text to display.
     */
    public void setSubTitle(final String text) {

        if (mMessageView != null && !mUIThreadActive) {

            // Initialise the message contents before displaying it.
            mUIThreadActive = true;
            mActivity.runOnUiThread(new Runnable() {
                public void run() {

                    // Initialise the message text contents.
                    TextView textLine;
                    textLine = mMessageView.findViewById(R.id.messageView2);
                    if (textLine != null) {
                        textLine.setText(text);
                    }
                    mUIThreadActive = false;
                }
            });
        }
    }


    /**
     * hideMessage
     *
     * Hide the message.
     *
     * @return      boolean            True if the message was hidden by the call
     */
    public boolean hideMessage() {

        boolean messageActive = true;
        // Only hides a message marked visible. A second hide before another show returns false.
        if (mMessageView != null && !mUIThreadActive && isVisible) {
            mUIThreadActive = true;
            mActivity.runOnUiThread(new Runnable() {
                public void run() {

                    mMessageView.setTop(-mMessageHeight);
                    mMessageView.setVisibility(View.INVISIBLE);
                    isVisible = false;
                    mUIThreadActive = false;
                }
            });
        } else {
            messageActive = false;
        }
        return messageActive;
    }

    /**
     * setup
     *
     * Sets up the message when created
     */
    public void setup() {

        // The view is created once. The busy flag is raised so every display call is refused until
        // inflation has finished on the UI thread.
        if (mMessageView == null) {

            // The view is not made yet, so have to create it.
            mUIThreadActive = true;
            mActivity.runOnUiThread(new Runnable() {

                public void run() {

                    LayoutInflater controlInflater = (LayoutInflater) mActivity.getApplicationContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    mMessageView = controlInflater.inflate(R.layout.message_layout1, null);
                    ImageView placeImage = mMessageView.findViewById(R.id.imageBackground1);
                    if (placeImage != null) {
                        // Uses the first stored image as the background, so that image has to be
                        // added before setup() runs.
                        placeImage.setImageBitmap(mImageList[0]);
                    }
                    ViewGroup.LayoutParams controlLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Layered on top of the activity's existing content at full width, then hidden
                    // until showMessage.
                    mActivity.getWindow().addContentView(mMessageView, controlLayout);
                    mMessageView.setVisibility(View.INVISIBLE);
                    isVisible = false;
                    mUIThreadActive = false;
                }
            });
        }
    }


    /**
     * onResume
     *
     * Called when the application window is restored from the background.
     */
    public void onResume() {

        // Only marks the message visible without touching the view. This lets the next hideMessage
        // go through and reset the view.
        isVisible = true;
    }

    /**
     * onOrientationChange
     *
     * Called when the application window changes through mobile device rotation
     */
    public void onOrientationChange() {

        if (mMessageView != null) {
        }
    }


}
