/*
 * Draws a status screen on a SurfaceView: a background image or the built-in logo, a title, menu
 * and footer lists, a partition table of free space, capacity and file system read from
 * SysInterface, and the detected ROM name. Every field is static, so all Panel instances share one
 * content set, one palette and one PanelDrawThread. setContent must run before the first draw,
 * since drawInfo reads the title and the first menu item unconditionally. The constructor creates
 * the thread, surfaceCreated starts it, and surfaceDestroyed stops, joins and replaces it.
 */
package ext.recovery.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

class Panel extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Shared by every Panel; each constructor and each surfaceDestroyed replaces it with a new,
     * unstarted thread.
     */
    private static PanelDrawThread renderThread = null;

    private static String title, imagePath;

    private static ArrayList menuItems, footerItems;

    /**
     * Each color is held both as a packed ARGB int and as four channel values; setXColor splits a
     * packed value into channels and setXAlpha rebuilds the packed value from the stored channels,
     * so both views agree only when written through these setters.
     */
    private static int textSize,

            headerAlpha, headerRed, headerGreen, headerBlue,

            primaryColor, primaryAlpha, primaryRed, primaryGreen, primaryBlue,

            secondaryColor, secondaryAlpha, secondaryRed, secondaryGreen, secondaryBlue,

            highlightColor, highlightAlpha, highlightRed, highlightGreen, highlightBlue,

            headerColor;

    /**
     * A live thread is only pointed at the new holder; a thread that exists but is not alive is
     * retargeted and flagged running, but it is not started here.
     */
    public void surfaceChanged(SurfaceHolder holder, int f, int w, int h) {

        if (renderThread != null && renderThread.isAlive()) {

            getHolder().addCallback(this);

            renderThread.setTarget(holder, this);

        } else if (renderThread != null) {

            getHolder().addCallback(this);

            renderThread.setTarget(holder, this);
            renderThread.setRunning(true);
        } 
    }

    /**
     * Three cases: a live thread is only retargeted; an existing unstarted thread, as left by the
     * constructor or surfaceDestroyed, is retargeted and started; with no thread at all, one is
     * created and started.
     */
    public void surfaceCreated(SurfaceHolder holder) {

        if (renderThread != null && renderThread.isAlive()) {

            getHolder().addCallback(this);

            renderThread.setTarget(holder, this);

        } else if (renderThread != null) {

            getHolder().addCallback(this);

            renderThread.setTarget(holder, this);
            renderThread.setRunning(true);
            renderThread.start();

        } else {
            renderThread = new PanelDrawThread(this, holder, this);
            renderThread.setRunning(true);
            renderThread.start(); 
        } 
    }

    /**
     * Clears the running flag, then waits until the thread has finished before returning.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {

        boolean retry = true;

        renderThread.setRunning(false);

        // An interrupt does not end the wait; join is retried until the thread has actually ended.
        while (retry) {
            try {
                renderThread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
        // An ended thread cannot be started again, so the next surfaceCreated gets a fresh one.
        renderThread = new PanelDrawThread(this, holder, this);
    }

    public static void setImagePath(String path) {
        imagePath = path;
    }

    /**
     * Stores the list references as given; menuItems needs at least one element, drawn as the
     * heading, and every item is cast to String when drawn.
     */
    public static void setContent(ArrayList _menuItems, ArrayList _footerItems, String _title, int _textSize) {

        textSize = _textSize;
        menuItems = _menuItems;
        footerItems = _footerItems;
        title = _title;
    }

    public Panel(Context context, AttributeSet attrs) {

        super(context, attrs);

        getHolder().addCallback(this);
        // Replaces the shared thread, so the most recently constructed Panel's thread is the one
        // the next surfaceCreated starts.
        renderThread = new PanelDrawThread(this, getHolder(), this);
        setFocusable(true);
    }

    /**
     * Clears to black, then draws the file at imagePath, decoded again on every call. A smaller
     * image is pinned to the bottom and centered: 400x300 on a 480x800 canvas gives offsetX
     * (480-400)/2 = 40 and offsetY 800-300 = 500; a dimension at least as large as the canvas
     * keeps offset 0.
     */
    public void onDraw(Canvas c) {

        int offsetY = 0, offsetX = 0;

        Paint paint = new Paint();
        c.drawColor(Color.BLACK);

        // A path that is missing or not an image decodes to null and is not drawn.
        Bitmap image = imagePath != null ? BitmapFactory.decodeFile(imagePath) : null;
        if (image != null) {

            if (image.getScaledHeight(c) < c.getHeight()) {
                offsetY = c.getHeight() - image.getScaledHeight(c);
            }
            if (image.getScaledWidth(c) < c.getWidth()) {
                offsetX = (c.getWidth() - image.getScaledWidth(c)) / 2;
            }

            c.drawBitmap(image, offsetX, offsetY, null);
        }

        drawInfo(c, paint);
    }

    private void drawInfo(Canvas c, Paint paint) {

        int x, y, offsetX, offsetY = 0;
        Bitmap image;

        y = 0;
        x = 0;

        c.drawText(title, x, 0, paint);

        y += textSize;

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setARGB(primaryAlpha, primaryRed, primaryGreen, primaryBlue);
        paint.setTextSize(20);
        paint.setFakeBoldText(true);
        paint.setLinearText(true);
        paint.setColor(primaryColor);
        c.drawText(title, 2, y, paint);

        // With no image path the bundled logo is drawn, its top at the current y just below the
        // title when it is shorter than the canvas, and centered horizontally.
        if (imagePath == null) {

            offsetY = 0;
            offsetX = 0;

            image = BitmapFactory.decodeResource(getResources(), R.drawable.logo);

            if (image.getScaledHeight(c) < c.getHeight()) {
                offsetY = y;
            }
            if (image.getScaledWidth(c) < c.getWidth()) {
                offsetX = (c.getWidth() - image.getScaledWidth(c)) / 2;
            }

            c.drawBitmap(image, offsetX, offsetY, null);
        }

        // Skips two rows of textSize + 2 to the heading's baseline; with textSize 20, y goes from
        // 20 to 64.
        y += (textSize + 2) * 2;
        paint.setTextSize(textSize);

        paint.setColor(headerColor);
        // Bar behind the heading, from textSize above its baseline to 6 px below, across the
        // canvas less 2 px.
        c.drawRect(x, y + 6, c.getWidth() - 2, y - textSize, paint);

        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        c.drawText((String) menuItems.get(0), c.getWidth() / 2, y, paint);

        // Entries after the heading use secondaryColor, one per textSize + 2 px; a one-element
        // list draws nothing here.
        y += textSize + 2;
        paint.setColor(secondaryColor);

        for (int i = 1; i < menuItems.size(); i++) {

            paint.setTextSize(textSize);

            paint.setTextAlign(Paint.Align.CENTER);
            c.drawText((String) menuItems.get(i), c.getWidth() / 2, y, paint);

            y += textSize + 2;

        } //end of menu items for loop

        paint.setTextSize(30);
        paint.setAntiAlias(true);

        // Two rows down, three adjacent 1 px lines in the current secondaryColor form a 3 px
        // divider.
        y += textSize << 1;
        c.drawLine(x, y, c.getWidth() - 2, y, paint);
        c.drawLine(x, y + 1, c.getWidth() - 2, y + 1, paint);
        c.drawLine(x, y + 2, c.getWidth() - 2, y + 2, paint);

        y += textSize << 1;

        paint.setColor(highlightColor);
        paint.setTextAlign(Paint.Align.CENTER);

        // Footer rows use highlightColor and textSize + 4 spacing; the loop starts at index 1, so
        // element 0 is not drawn and two elements are needed for any row.
        for (int i = 1; i < footerItems.size(); i++) {

            paint.setTextSize(textSize);

            c.drawText((String) footerItems.get(i), c.getWidth() / 2, y, paint);

            y += textSize + 4;
        } //end of footer items for loop

        paint.setTextAlign(Paint.Align.LEFT);

        // Columns sit on a grid of width/16. On a 480 px canvas gridWidth is 30 and offset is 15. That
        // puts the labels at 15, "|" at 120, "fs" at 180, "|" at 240, "capacity" at 276, "|" at
        // 360 and "free" at 420.
        int offset = c.getWidth() / 32;
        int gridWidth = c.getWidth() / 16;
        x = gridWidth * 1 - offset;

        c.drawText("partition", x, y, paint);

        c.drawText("|", gridWidth * 1 << 2, y, paint);
        c.drawText("fs", gridWidth * 1 * 6, y, paint);
        // Data cells are offset within each header span: on the 480 px canvas above, column3 =
        // (240-120)/3 = 40, column2_3 = (360-240)/3 = 40 and column4 = (480-360)/4 = 30, so file
        // systems start at 160, totals at 280 and free space at 390.
        int span = (gridWidth * 1 << 3) - (gridWidth * 1 << 2);
        int column3 = span / 3;
        c.drawText("|", gridWidth * 1 << 3, y, paint);
        c.drawText("capacity", gridWidth * 1 * 10 - new String("capacity").length() * 3, y, paint);
        int column2 = gridWidth * 1 << 3;
        span = (gridWidth * 1 * 12) - (gridWidth * 1 << 3);
        int column2_3 = span / 3;
        c.drawText("|", gridWidth * 1 * 12, y, paint);
        c.drawText("free", gridWidth * 1 * 14, y, paint);
        int column = gridWidth * 1 * 12;
        span = (gridWidth * 1 << 4) - (gridWidth * 1 * 12);
        int column4 = span / 4;

        y += (textSize + 4) << 1;

        // Defaults kept when a value is not read: size cells show "    --", file systems
        // "undetected", and the sdcard fat32.
        String sysFree = "    --", dataFree = "    --",
                cacheFree = "    --", sdFree = "    --", sdEXt2Free = "    --", sdEXtTotal = "    --", sdEXt2Total = "    --";

        String  sdFsType = "undetected", sdEXtFsType = "undetected", sdEXt2FsType = "undetected",
                systemFsType = "undetected", dataFsType = "undetected", cacheFsType = "undetected", sdcardFsType = "fat32";

        String dTotal, cTotal, sdTotal, sTotal, sdcardFree;

        // With partition info available, sizes become whole megabytes with an " MB" suffix, and
        // each file system name replaces its default only when not null.
        if (!SysInterface.isInfoUnavailable()) {

            sysFree = Integer.toString(SysInterface.getSystemFree()) + " MB";

            dataFree = Integer.toString(SysInterface.getDataFree()) + " MB";

            cacheFree = Integer.toString(SysInterface.getCacheFree()) + " MB";

            dTotal = Integer.toString(SysInterface.getDataSize() ) + " MB";

            sTotal = Integer.toString(SysInterface.getSystemSize()) + " MB";


            //check fs on partitions

            if (SysInterface.getSystemFs() != null) {
                systemFsType = SysInterface.getSystemFs();
            }
            if (SysInterface.getDataFs() != null) {
                dataFsType = SysInterface.getDataFs();
            }
            if (SysInterface.getCacheFs() != null) {
                cacheFsType = SysInterface.getCacheFs();
            }
            // The sdcard stays labelled fat32 when its reported file system is null or contains
            // "fat", so every FAT variant shows as fat32.
            if (SysInterface.getSdcardFs() != null && !SysInterface.getSdcardFs().contains("fat")) {
                sdcardFsType = SysInterface.getSdcardFs();
            }
            // Extension partitions are queried only when present; otherwise their cells keep the
            // defaults.
            if (SysInterface.hasSdExt()) {
                sdFree = Integer.toString(SysInterface.getSdExtFree()) + " MB";
                sdEXtTotal = Integer.toString(SysInterface.getSdExtSize()) + " MB";
                if (SysInterface.getSdExtFs() != null) {
                    sdEXtFsType = SysInterface.getSdExtFs();
                }
            }
            if (SysInterface.hasSdExt2()) {
                sdEXt2Free = Integer.toString(SysInterface.getSdExt2Free()) + " MB";
                sdEXt2Total = Integer.toString(SysInterface.getSdExt2Size()) + " MB";
                if (SysInterface.getSdExt2Fs() != null) {
                    sdEXt2FsType = SysInterface.getSdExt2Fs();
                }
            }

             cTotal = Integer.toString(SysInterface.getCacheSize()) + " MB";

             sdcardFree = Integer.toString(SysInterface.getSdcardFree() ) + " MB";

             sdTotal = Integer.toString(SysInterface.getSdcardSize()) + " MB";

        } else {
            // Without partition info every size cell shows "    --" (sysFree and cacheFree already
            // did), the other file systems stay undetected and the sdcard keeps fat32.
            dTotal = "    --";
            dataFree = "    --";
            sdTotal = "    --";
            cTotal = "    --";
            sTotal = "    --";
            sdFree = "    --";
            sdcardFree = "    --";
        }

        c.drawText("system", x, y, paint);
        c.drawText(sysFree, column + (column4 * 1), y, paint);
        c.drawText(sTotal, column2 + (column2_3 * 1), y, paint);
        c.drawText(systemFsType, column3 * 1 + (gridWidth * 1 << 2), y, paint);


        y += textSize + 4;
        c.drawText("data", x, y, paint);
        c.drawText(dataFree, column + (column4 * 1), y, paint);
        c.drawText(dTotal, column2 + (column2_3 * 1), y, paint);
        c.drawText(dataFsType, column3 * 1 + (gridWidth * 1 << 2), y, paint);


        y += textSize + 4;
        c.drawText("cache", x, y, paint);
        c.drawText(cacheFree, column + (column4 * 1), y, paint);
        c.drawText(cTotal, column2 + (column2_3 * 1), y, paint);
        c.drawText(cacheFsType, column3 * 1 + (gridWidth * 1 << 2), y, paint);

        y += textSize + 4;
        // Extension rows need hasSdExt and a detected file system each; sd-ext2 is checked inside
        // this block, so it is not listed without sd-ext, and with info unavailable both rows are
        // hidden while y still advances one row.
        if (SysInterface.hasSdExt()) {

            if (!sdEXtFsType.contains("undetected")) {
                c.drawText("sd-ext", x, y, paint);
                c.drawText(sdFree, column + (column4 * 1), y, paint);
                c.drawText(sdEXtTotal, column2 + (column2_3 * 1), y, paint);
                c.drawText(sdEXtFsType, column3 * 1 + (gridWidth * 1 << 2), y, paint);
            }
            if (!sdEXt2FsType.contains("undetected")) {
                y += textSize + 4;
                c.drawText("sd-ext2", x, y, paint);
                c.drawText(sdEXt2Free, column + (column4 * 1), y, paint);
                c.drawText(sdEXt2Total, column2 + (column2_3 * 1), y, paint);
                c.drawText(sdEXt2FsType, column3 * 1 + (gridWidth * 1 << 2), y, paint);
            }

            y += textSize + 4;
        }

        c.drawText("sdcard", x, y, paint);
        c.drawText(sdcardFree, column + (column4 * 1), y, paint);
        c.drawText(sdTotal, column2 + (column2_3 * 1), y, paint);
        c.drawText(sdcardFsType, column3 * 1 + (gridWidth * 1 << 2), y, paint);

        y += (textSize + 4) * 3;

        String detectedBuild = ExtManager.getDetectedBuild();

        String tmp = null;
        paint.setTextAlign(Paint.Align.CENTER);
        if (detectedBuild != null) {

            // Build names longer than 27 characters are cut to their first 27 before being
            // centered.
            if (detectedBuild.length() > 27) {
                detectedBuild = detectedBuild.substring(0, 27);
            }
            tmp = new String("Current Rom:    " + detectedBuild);
            x = c.getWidth();
            x -= tmp.length();
            x -= textSize;

            c.drawText("Current Rom:    " + detectedBuild, c.getWidth() / 2, y, paint);
        } else {

            c.drawText("Current Rom: undetected :(", c.getWidth() / 2, y, paint);
        }
    }

    public static int getPrimaryColor() {

        return primaryColor;
    }

    public static int getSecondaryColor() {
        return secondaryColor;
    }

    public static int getHighlightColor() {
        return highlightColor;
    }

    /**
     * Stores the packed color and caches its alpha, red, green and blue for setPrimaryAlpha.
     */
    public static void setPrimaryColor(int color) {

        primaryColor = color;
        primaryAlpha = Color.alpha(primaryColor);
        primaryRed = Color.red(primaryColor);
        primaryGreen = Color.green(primaryColor);
        primaryBlue = Color.blue(primaryColor);
    }

    public static void setSecondaryColor(int color) {

        secondaryColor = color;
        secondaryAlpha = Color.alpha(secondaryColor);
        secondaryRed = Color.red(secondaryColor);
        secondaryGreen = Color.green(secondaryColor);
        secondaryBlue = Color.blue(secondaryColor);
    }

    public static void setHighlightColor(int color) {

        highlightColor = color;
        highlightAlpha = Color.alpha(highlightColor);
        highlightRed = Color.red(highlightColor);
        highlightGreen = Color.green(highlightColor);
        highlightBlue = Color.blue(highlightColor);
    }

    public static void setHeaderColor(int color) {

        headerColor = color;
        headerAlpha = Color.alpha(headerColor);
        headerRed = Color.red(headerColor);
        headerGreen = Color.green(headerColor);
        headerBlue = Color.blue(headerColor);
    }

    /**
     * Keeps the stored channels and swaps only alpha: after setPrimaryColor(0xFF336699),
     * setPrimaryAlpha(0x80) gives 0x80336699.
     */
    public static void setPrimaryAlpha(int alpha) {

        primaryAlpha = alpha;
        primaryColor = Color.argb(primaryAlpha, primaryRed, primaryGreen, primaryBlue);
    }

    public static void setSecondaryAlpha(int alpha) {

        secondaryAlpha = alpha;
        secondaryColor = Color.argb(secondaryAlpha, secondaryRed, secondaryGreen, secondaryBlue);
    }

    public static void setHighlightAlpha(int alpha) {

        highlightAlpha = alpha;
        highlightColor = Color.argb(highlightAlpha, highlightRed, highlightGreen, highlightBlue);
    }

    public static void setHeaderAlpha(int alpha) {

        headerAlpha = alpha;
        headerColor = Color.argb(headerAlpha, headerRed, headerGreen, headerBlue);
    }

    public static int getHeaderColor() {
        return headerColor;
    }
}
