package media;

import core.AbstractGui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

import modules.ModuleMediaCenter;

/**
 * The panel with the background image, the playable media panels, the pixel
 * screens, a foreground image and a brightness panel layered above each other.
 * The brightness panel is used to fade the brightness in and out.
 */
public class MediaPanel extends GraphicsPanel {
    public static final int MAX_NUMBER_PIXEL_SCREENS = 16;
    private static final String NO_BACKGROUND_IMAGE_SELECTED = "No background image selected";
    public static final int FADE_TIME_STEP_MILLIS = 50; // in milliseconds    
    private static final String NONE_PATTERN_NAME = "None";
    private static final String DOTS_PATTERN_NAME = "Dots";
    private static final String BIG_DOTS_PATTERN_NAME = "Big dots";
    private static final String RINGS_PATTERN_NAME = "Rings";
    private static final String CHESS_PATTERN_NAME = "Chess";
    private static final String BIG_CHESS_PATTERN_NAME = "Big chess";
    private static final String HUGE_CHESS_PATTERN_NAME = "Huge chess";
    private static final String GRID_PATTERN_NAME = "Grid";
    private static final String HORIZONTAL_STRIPES_PATTERN_NAME = "Horizontal stripes";
    private static final String VERTICAL_STRIPES_PATTERN_NAME = "Vertical stripes";
    private static final String TILTED_STRIPES_PATTERN_NAME = "Tilted stripes";
    private static final String RANDOM_PATTERN_NAME = "Random";
    
    public enum PixelPatterns {
        NONE_PATTERN(NONE_PATTERN_NAME, 0),
        DOTS_PATTERN(DOTS_PATTERN_NAME, 1),
        BIG_DOTS_PATTERN(BIG_DOTS_PATTERN_NAME, 2),
        RINGS_PATTERN(RINGS_PATTERN_NAME, 3),
        CHESS_PATTERN(CHESS_PATTERN_NAME, 4),
        BIG_CHESS_PATTERN(BIG_CHESS_PATTERN_NAME, 5),
        HUGE_CHESS_PATTERN(HUGE_CHESS_PATTERN_NAME, 6),
        GRID_PATTERN(GRID_PATTERN_NAME, 7),
        HORIZONTAL_STRIPES_PATTERN(HORIZONTAL_STRIPES_PATTERN_NAME, 8),
        VERTICAL_STRIPES_PATTERN(VERTICAL_STRIPES_PATTERN_NAME, 9),
        TILTED_STRIPES_PATTERN(TILTED_STRIPES_PATTERN_NAME, 10),
        RANDOM_PATTERN(RANDOM_PATTERN_NAME, 11);
        
        private String patternName;
        private int patternNumber;
        
        private PixelPatterns(String name, int patternNo) {
            this.patternName = name;
            this.patternNumber = patternNo;
        }
        
        public String getPatternName() {
            return patternName;
        }
        
        public int getPatternNumber() {
            return patternNumber;
        }
        
        public String toString() {
            return patternName;
        }
        
        public int getPixelValue(int pixelLine, int pixelColumn, int sRGBColor) {
            // The switch dispatches on the display name, not on the enum constant. The name
            // constants and the case labels must stay identical, or a pattern falls through to the
            // default.
            switch (patternName) {
                case NONE_PATTERN_NAME:
                    return 0;
                case DOTS_PATTERN_NAME:
                    // Lights one pixel in every 2x2 block: odd line and odd column, e.g. (1,1),
                    // (1,3), (3,1).
                    return (pixelLine % 2 == 1 && pixelColumn % 2 == 1 ? sRGBColor : 0);
                case BIG_DOTS_PATTERN_NAME:
                    // Lights the central 2x2 of every 4x4 block, i.e. lines and columns with a
                    // remainder of 1 or 2 modulo 4.
                    return (((pixelLine % 4 == 1 || pixelLine % 4 == 2) && (pixelColumn % 4 == 1 || pixelColumn % 4 == 2))
                            ? sRGBColor : 0);
                case RINGS_PATTERN_NAME:
                    final int lineModulus = pixelLine % 8;
                    final int columnModulus = pixelColumn % 8;
                    // Each 8x8 cell holds a hollow 4x4 square. Rows and columns 2..5 form the
                    // square, and the inner 2x2 block (3..4, 3..4) is cut out, leaving 12 lit
                    // pixels per cell.
                    return ((lineModulus >= 2 && lineModulus <= 5 && columnModulus >= 2 && columnModulus <= 5
                            && (lineModulus < 3 || lineModulus > 4 || columnModulus < 3 || columnModulus > 4))
                                    ? sRGBColor : 0);
                case CHESS_PATTERN_NAME:
                    // Lit when line and column have the same parity, giving a one-pixel
                    // checkerboard.
                    return ((pixelLine % 2 == 0 && pixelColumn % 2 == 0) || (pixelLine % 2 == 1 && pixelColumn % 2 == 1)
                            ? sRGBColor : 0);
                case BIG_CHESS_PATTERN_NAME:
                    // The checkerboard squares are 2x2 pixels here, and 4x4 in the next case.
                    return ((pixelLine % 4 < 2 && pixelColumn % 4 < 2) || (pixelLine % 4 >= 2 && pixelColumn % 4 >= 2)
                            ? sRGBColor : 0);
                case HUGE_CHESS_PATTERN_NAME:
                    return ((pixelLine % 8 < 4 && pixelColumn % 8 < 4) || (pixelLine % 8 >= 4 && pixelColumn % 8 >= 4)
                            ? sRGBColor : 0);
                case GRID_PATTERN_NAME:
                    // Lines and columns with a remainder of 2 modulo 4 are lit, giving a grid with
                    // a pitch of 4 pixels.
                    return ((pixelLine % 4) == 2 || (pixelColumn % 4) == 2 ? sRGBColor : 0);
                case HORIZONTAL_STRIPES_PATTERN_NAME:
                    return ((pixelLine % 4) == 0 ? sRGBColor : 0);
                case VERTICAL_STRIPES_PATTERN_NAME:
                    return ((pixelColumn % 4) == 0 ? sRGBColor : 0);
                case TILTED_STRIPES_PATTERN_NAME:
                    // Pixels on every fourth anti-diagonal (line + column ≡ 0 mod 4) are lit,
                    // which gives stripes tilted at 45 degrees.
                    return (((pixelLine + pixelColumn) % 4) == 0 ? sRGBColor : 0);
                case RANDOM_PATTERN_NAME:
                    // Each of the four ARGB bytes, alpha included, is masked with its own random
                    // byte. Both the opacity and each channel vary per pixel and per call, so the
                    // pattern differs on every redraw.
                    return (sRGBColor & (((int) (Math.random() * 256) << 24) | ((int) (Math.random() * 256) << 16)
                            | ((int) (Math.random() * 256) << 8) | (int) (Math.random() * 256)));
                default:
                    // Any name not matched above yields opaque black in ARGB.
                    return 0xFF000000;
            }
        }
    }
    
    private static final String NO_FADE_NAME = "No fade";
    private static final String VERY_SLOW_FADE_NAME = "Very slow fade";
    private static final String SLOW_FADE_NAME = "Slow fade";
    private static final String FAST_FADE_NAME = "Fast fade";
    private static final String VERY_FAST_FADE_NAME = "Very fast fade";
    
    public enum FadePatterns {
        /**
         * NO_FADE has step 0. Every fading method checks for NO_FADE before using the step, which
         * keeps the loops from spinning without progress.
         */
        NO_FADE(NO_FADE_NAME, 0, 0),
        /**
         * The third value is the brightness change per tick on a 0..100 scale. A full fade takes
         * about ceil(100 / step) ticks of FADE_TIME_STEP_MILLIS: 34 ticks (1.7 s) for step 3, 7
         * ticks (350 ms) for step 16.
         */
        VERY_SLOW_FADE(VERY_SLOW_FADE_NAME, 1, 3),
        SLOW_FADE(SLOW_FADE_NAME, 2, 5),
        FAST_FADE(FAST_FADE_NAME, 3, 9),
        VERY_FAST_FADE(VERY_FAST_FADE_NAME, 4, 16);
        
        private String fadeName;
        private int fadeNumber;
        private int fadeStep;
        
        private FadePatterns(String name, int fadeNo, int step) {
            this.fadeName = name;
            this.fadeNumber = fadeNo;
            this.fadeStep = step;
        }
        
        public String getFadeName() {
            return fadeName;
        }
        
        public int getFadeNumber() {
            return fadeNumber;
        }
        
        public String toString() {
            return fadeName;
        }
        
        public int getFadeStep() {
            return fadeStep;
        }
    }
    
    // a layered pane is like a JPanel but components above each other
    protected JLayeredPane layeredPane;
    
    // reference to background image panel
    protected ImagePanel backgroundImagePanel;
    
    // vector with playable audiovisual panels
    protected Vector<PlayableMediaPanel> playableMediaPanels;
    
    // image panel with black transparent with variable opacity computed by color
    protected GraphicsPanel brightnessPanel;
    
    // reference to foreground image panel, not visible until it contains a picture
    protected ImagePanel foregroundImagePanel;
    
    // array of panels with the pixel screen images
    protected ImagePanel[] pixelScreenImagePanels;
    
    // array with the current pixel patterns on each screen
    protected PixelPatterns[] currentPattern;
    // the patterns have gradient?
    protected boolean[] currentPatternGradient;
    // currentPatternColor[pixelScreenNo] indicates the current color
    // used to fill the pattern. One value for each screen.
    protected int[] currentPatternColor;
    
    protected int numberOfPixelScreens;
    
    // flag: only visible if the media is playing? It is visible or hidden
    protected boolean autoHidePanel;
    
    // variables used in the brightness fading effects
    //
    // current brightness (default max = 100)
    protected int currentBrightness;
    // fading brightness should be between current brightness and zero
    protected int fadingBrightness;
    // a change in fading brightness has occurred?
    protected boolean fadingBrightnessChanged;
    
    // the fade in/out pattern, which gives the brightness step, or no fade
    protected FadePatterns currentFadePattern;
    
    // the fading out/in brightness beat is running?
    // If so, it cannot be stopped
    protected boolean brightnessIsFading;
    
    // Runnable to take that the user double-clicked the mouse inside the
    // graphics panel in JavaFX.
    protected Runnable doubleClickActionForJavaFX;
    
    /**
     * Creates the graphics panel
     * 
     * @param backgroundImage
     *            the background image
     * @param emptyImageMessage
     *            the empty image message which will be shown when the current
     *            image is null
     * @param initialWidth
     *            the initial width to be displayed
     * @param initialHeight
     *            the initial height to be displayed
     * @param drawBorder
     *            the GraphicsPanel border is to be drawn?
     * @param nColumns
     *            The actual number of pixel screen columns
     * @param nLines
     *            The actual number of pixel screen lines
     * @param refComponent
     *            reference to the parent component
     * @param autoHide
     *            the playable media panels are hidden if not playing?
     * @param actionForJavaFX
     *            GUI action which runs when the user double-clicks the panel.
     */
    public MediaPanel(BufferedImage backgroundImage, String emptyImageMessage, int initialWidth, int initialHeight,
            boolean drawBorder, int nColumns, int nLines, Component refComponent, boolean autoHide,
            Runnable actionForJavaFX) {
        
        // The panel is opaque. The layered pane added below fills its center.
        super(initialWidth, initialHeight, true /* opaque */, refComponent);
        
        this.autoHidePanel = autoHide;
        this.doubleClickActionForJavaFX = actionForJavaFX;
        
        // layered pane to set the picture and the media panels above each other
        this.layeredPane = new JLayeredPane();
        
        // add layered pane to graphics panel occupying the whole area
        this.add(layeredPane, BorderLayout.CENTER);
        
        this.backgroundImagePanel = new ImagePanel(backgroundImage, emptyImageMessage, initialWidth, initialHeight,
                true, drawBorder, this);
        
        // add background image panel to level 0 of layered pane
        this.layeredPane.add(backgroundImagePanel, JLayeredPane.DEFAULT_LAYER, -1);
        
        // pixel screen images are above the background image
        this.pixelScreenImagePanels = new ImagePanel[MediaPanel.MAX_NUMBER_PIXEL_SCREENS];
        // current pattern which paints each pixel screen
        this.currentPattern = new PixelPatterns[MediaPanel.MAX_NUMBER_PIXEL_SCREENS];
        // The arrays are sized to the maximum number of screens, so screens added later only fill
        // slots and never reallocate.
        this.currentPatternGradient = new boolean[MediaPanel.MAX_NUMBER_PIXEL_SCREENS];
        this.currentPatternColor = new int[MediaPanel.MAX_NUMBER_PIXEL_SCREENS];
        for (int i = 0; i < MediaPanel.MAX_NUMBER_PIXEL_SCREENS; i++) {
            this.currentPattern[i] = PixelPatterns.NONE_PATTERN;
            this.currentPatternGradient[i] = false;
            this.currentPatternColor[i] = 0;
        }
        
        // only the first pixel screen is initially created
        this.pixelScreenImagePanels[0] = new ImagePanel(
                new BufferedImage(nColumns, nLines, BufferedImage.TYPE_INT_ARGB), null, initialWidth, initialHeight,
                false, drawBorder, this);
        // Only slot 0 holds a panel until setupPixelScreenAndPlayableMediaPanels adds more. Every
        // per-index method therefore checks against numberOfPixelScreens.
        this.numberOfPixelScreens = 1;
        
        // image panel with brightness computed according to the alpha channel
        this.brightnessPanel = new GraphicsPanel(initialWidth, initialHeight, false, this) {
            @SuppressWarnings("hiding")
            public void paintComponent(Graphics g) {
                
                // super class first
                super.paintComponent(g);
                
                // The overlay is drawn when a brightness change is pending and on every paint while
                // brightness is below full. The flag is cleared before drawing, so a change set
                // during this paint requests another repaint.
                if (fadingBrightnessChanged || fadingBrightness < 100) {
                    fadingBrightnessChanged = false;
                    
                    // fading brightness must be a valid value
                    fadingBrightness = (fadingBrightness < 0 ? 0 : fadingBrightness > 100 ? 100 : fadingBrightness);
                    
                    // update the alpha channel to implement current brightness
                    g.setColor(
                            new Color(0, 0, 0, Math.round((255.0f * (1.0f - ((float) fadingBrightness) / 100.0f)))));
                    // fill the background with black and the given alpha value
                    g.fillRect(0, 0, this.width, this.height);
                }
            }
            
        };
        // The overlay must cover the whole area to darken everything below it.
        this.brightnessPanel.setPreferredSize(new Dimension(initialWidth, initialHeight));
        
        // add first pixel screen panel to level 100
        this.layeredPane.add(this.pixelScreenImagePanels[0], JLayeredPane.PALETTE_LAYER, 0);
        // add brightness panel to level 100
        this.layeredPane.add(this.brightnessPanel, JLayeredPane.PALETTE_LAYER, -1);
        
        // add foreground image panel to level 200
        this.foregroundImagePanel = new ImagePanel(null /* empty image */, null /* no text no matter the image */,
                initialWidth, initialHeight, false, drawBorder, this);
        this.layeredPane.add(this.foregroundImagePanel, JLayeredPane.MODAL_LAYER, 0);
        // the foreground image panel is invisible until it contains a picture
        this.foregroundImagePanel.setVisible(false);
        
        // now create the list of playable media panels
        this.playableMediaPanels = new Vector<PlayableMediaPanel>();
        
        // initially maximum brightness = full background image
        setCurrentBrightness(100);
        
        // parameters for fading effects
        this.currentFadePattern = FadePatterns.NO_FADE;
        
        // is not yet fading
        brightnessIsFading = false;
        
        // Any change flagged by setCurrentBrightness above is discarded here, so nothing is drawn
        // until the next brightness change.
        fadingBrightnessChanged = false;
    }
    
    /**
     * Creates the graphics panel with the default empty image message
     * 
     * @param backgroundImage
     *            the background image
     * @param initialWidth
     *            the initial width to be displayed
     * @param initialHeight
     *            the initial height to be displayed
     * @param drawBorder
     *            the GraphicsPanel border is to be drawn?
     * @param nColumns
     *            The actual number of pixel screen columns
     * @param nLines
     *            The actual number of pixel screen lines
     * @param refComponent
     *            reference to the parent component
     * @param autoHide
     *            the playable media panels are hidden if not playing?
     * @param actionForJavaFX
     *            GUI action which runs when the user double-clicks the panel.
     */
    public MediaPanel(BufferedImage backgroundImage, int initialWidth, int initialHeight, boolean drawBorder,
            int nColumns, int nLines, Component refComponent, boolean autoHide, Runnable actionForJavaFX) {
        this(backgroundImage, NO_BACKGROUND_IMAGE_SELECTED, initialWidth, initialHeight, drawBorder, nColumns, nLines,
                refComponent, autoHide, actionForJavaFX);
    }
    
    /**
     * Gets the current brightness (without brightness fade in/out)
     * 
     * @return the current brightness (before brightness fade in/out)
     */
    public int getCurrentBrightness() {
        return this.currentBrightness;
    }
    
    /**
     * Sets the current brightness (after brightness fade in/out)
     * 
     * @param bright
     *            the brightness to be set
     */
    public void setCurrentBrightness(int bright) {
        // Out-of-range values become 100 (full brightness), not the nearest bound. For example,
        // 150 and -5 both become 100.
        this.currentBrightness = (bright >= 0 && bright <= 100 ? bright : 100);
        
        // update current fading brightness.
        setFadingBrightness(bright);
    }
    
    /**
     * Sets the current fading brightness during certain brightness effect
     * 
     * @param bright
     *            the fading brightness to be set
     */
    public void setFadingBrightness(int bright) {
        
        // valid values
        if (bright < 0 || bright > 100) {
            // Out-of-range input is replaced by 100, not clamped. A fade-in step that overshoots
            // 100 therefore lands on 100.
            bright = 100;
        }
        
        // The overlay is repainted only when the value actually changes, so repeated calls with
        // the same value are free.
        if (bright != this.fadingBrightness) {
            
            this.fadingBrightness = bright;
            
            // something must be painted in brightnessPanel
            this.fadingBrightnessChanged = true;
            
            // repaint a new value
            this.brightnessPanel.repaint();
        }
    }
    
    /**
     * Sets the current fade pattern
     * 
     * @param newFadePattern
     *            the new fade pattern
     */
    public void setCurrentFadePattern(FadePatterns newFadePattern) {
        this.currentFadePattern = newFadePattern;
    }
    
    /**
     * Gets the current fading pattern
     * 
     * @return the current fade pattern
     */
    public FadePatterns getCurrentFadePattern() {
        return this.currentFadePattern;
    }
    
    /**
     * Is something in the midst of brightness fade out/in effect?
     * 
     * @return something is in the midst of brightness fade out/in effect
     */
    public boolean isFading() {
        return this.brightnessIsFading;
    }
    
    /**
     * Make the brightness fade in to the current brightness level
     */
    public void brightnessFadeIn() {
        
        // do nothing while fading or without fade pattern
        if (this.brightnessIsFading || this.currentFadePattern == MediaPanel.FadePatterns.NO_FADE) {
            return;
        }
        
        // make the brightness fade in to the current brightness level
        final int brightStep = this.currentFadePattern.getFadeStep();
        
        // The flag is set before the thread starts, so a second fade request made meanwhile is
        // ignored by the guard above.
        this.brightnessIsFading = true;
        this.onFadingStatusChanged(this.brightnessIsFading);
        // A fade-in always starts from black, whatever the brightness was before.
        this.setFadingBrightness(0);
        Thread brightnessThread = new Thread(() -> {
            try {
                // increases the fading brightness until it reaches the current brightness
                while (this.fadingBrightness < this.currentBrightness) {
                    Thread.sleep(FADE_TIME_STEP_MILLIS);
                    this.setFadingBrightness(this.fadingBrightness + brightStep);
                }
            } catch (InterruptedException e) {
            }
            // This runs even if the thread was interrupted, so the fade always ends at the current
            // brightness and the flag is always cleared.
            this.setFadingBrightness(this.currentBrightness);
            // gives the flag that the fading ended
            this.brightnessIsFading = false;
            this.onFadingStatusChanged(this.brightnessIsFading);
        });
        // A daemon thread does not keep the JVM alive if the application exits mid-fade.
        brightnessThread.setDaemon(true);
        brightnessThread.start();
    }
    
    /**
     * Make the brightness fade out to zero
     */
    public void brightnessFadeOut() {
        
        // do nothing while fading or without fade pattern
        if (this.brightnessIsFading || this.currentFadePattern == MediaPanel.FadePatterns.NO_FADE) {
            return;
        }
        
        // make the brightness fade out from the current brightness level
        final int brightStep = this.currentFadePattern.getFadeStep();
        
        this.brightnessIsFading = true;
        this.onFadingStatusChanged(this.brightnessIsFading);
        // A fade-out starts from the current brightness. Math.max below keeps every step at 0 or
        // above.
        this.setFadingBrightness(this.currentBrightness);
        Thread brightnessThread = new Thread(() -> {
            try {
                // decrease the fading brightness until it reaches zero
                while (this.fadingBrightness > 0) {
                    Thread.sleep(FADE_TIME_STEP_MILLIS);
                    this.setFadingBrightness(Math.max(0, this.fadingBrightness - brightStep));
                }
            } catch (InterruptedException e) {
            }
            // This runs even after an interrupt, so a fade-out always ends fully dark.
            this.setFadingBrightness(0);
            // gives the flag that the fading fade out ended
            this.brightnessIsFading = false;
            this.onFadingStatusChanged(this.brightnessIsFading);
        });
        brightnessThread.setDaemon(true);
        brightnessThread.start();
    }
    
    /**
     * Execute a given action with a brightness fade-out followed by the action
     * and a following brightness fade-in. Note the action must be executed as a
     * Runnable in a lambda expression like
     * "onePlayableMediaPanel.startPlaying()".
     * 
     * @param action
     *            the action as a lambda expression to execute
     */
    public void executeActionWithBrightnessFadeOutFadeIn(Runnable action) {
        
        // do nothing while fading
        if (this.brightnessIsFading) {
            return;
        }
        
        // no fading effect and immediately execute given action
        if (this.currentFadePattern == MediaPanel.FadePatterns.NO_FADE) {
            // Without a fade pattern the action runs at once, on the caller's thread.
            if (action != null) {
                action.run();
            }
            return;
        }
        
        // make the brightness fade out from the current brightness level
        final int brightStep = this.currentFadePattern.getFadeStep();
        
        this.brightnessIsFading = true;
        this.onFadingStatusChanged(this.brightnessIsFading);
        this.setFadingBrightness(this.currentBrightness);
        // The whole sequence runs on one thread: fade-out, then the action, then fade-in. The
        // action therefore runs on this background thread, not on the Swing event thread.
        Thread brightnessThread = new Thread(() -> {
            try {
                // decrease the fading brightness until it reaches zero
                while (this.fadingBrightness > 0) {
                    Thread.sleep(FADE_TIME_STEP_MILLIS);
                    this.setFadingBrightness(Math.max(0, this.fadingBrightness - brightStep));
                }
                // the fade out ended
                this.fadingBrightness = 0;
                
                // execute here the given action
                if (action != null) {
                    // The action runs while the screen is fully dark, so the switch it causes is
                    // hidden from view.
                    action.run();
                }
                
                // then increase brightness until it reaches current value
                while (this.fadingBrightness < this.currentBrightness) {
                    Thread.sleep(FADE_TIME_STEP_MILLIS);
                    this.setFadingBrightness(this.fadingBrightness + brightStep);
                }
            } catch (InterruptedException e) {
            }
            // This lands exactly on the current brightness after a possible overshoot of the last
            // step, and also after an interrupt.
            this.setFadingBrightness(this.currentBrightness);
            
            // gives the flag that the fading fade in ended
            this.brightnessIsFading = false;
            this.onFadingStatusChanged(this.brightnessIsFading);
        });
        brightnessThread.setDaemon(true);
        brightnessThread.start();
    }
    
    /**
     * Gets the background image panel
     * 
     * @return the background image panel
     */
    public ImagePanel getBackgroundImagePanel() {
        return this.backgroundImagePanel;
    }
    
    /**
     * Sets the background image
     * 
     * @param newImage
     *            the new background image (null to set the empty message)
     * @param emptyImageMessage
     *            the empty image message to be shown
     */
    public void setBackgroundImage(BufferedImage newImage, String emptyImageMessage) {
        this.backgroundImagePanel.setImage(newImage, emptyImageMessage);
    }
    
    /**
     * Sets background image
     * 
     * @param newImage
     *            the new background image (null to set the empty message)
     */
    public void setBackgroundImage(BufferedImage newImage) {
        this.backgroundImagePanel.setImage(newImage, NO_BACKGROUND_IMAGE_SELECTED);
    }
    
    /**
     * Shows a background image file
     * 
     * @param pathname
     *            The pathname of the file to be shown
     * @param emptyImageMessage
     *            the empty image message to be shown
     */
    public void showBackgroundImageFile(String pathname, String emptyImageMessage) {
        backgroundImagePanel.showImageFile(pathname, emptyImageMessage);
    }
    
    /**
     * Shows a background image file with the empty message
     * 
     * @param pathname
     *            The pathname of the file to be shown
     */
    public void showBackgroundImageFile(String pathname) {
        backgroundImagePanel.showImageFile(pathname, NO_BACKGROUND_IMAGE_SELECTED);
    }
    
    /**
     * Clears the background image and the empty message
     */
    public void clearBackgroundImage() {
        // A null message clears the empty-image text as well as the image.
        showBackgroundImageFile(null, null);
    }
    
    /**
     * Shows a foreground image file
     * 
     * @param pathname
     *            The pathname of the file to be shown
     */
    public void showForegroundImageFile(String pathname) {
        // A null pathname hides the foreground panel rather than loading an empty image.
        if (pathname != null) {
            foregroundImagePanel.showImageFile(pathname, null);
            foregroundImagePanel.setVisible(true);
        } else {
            foregroundImagePanel.setVisible(false);
        }
    }
    
    /**
     * Clears the foreground image (the foregroundImagePanel also)
     */
    public void clearForegroundImage() {
        this.showForegroundImageFile(null);
    }
    
    /**
     * Gets the selected pixel screen panel, whether it is visible or not
     * 
     * @param pixelScreenIndex
     *            The index of the selected pixel screen image (0..15)
     * @return The pixel screen image panel itself
     */
    public ImagePanel getPixelScreenImagePanel(int pixelScreenIndex) {
        // Indices in 0..MAX range but at or above numberOfPixelScreens return null.
        if (pixelScreenIndex < 0 || pixelScreenIndex >= this.numberOfPixelScreens) {
            return null;
        }
        return this.pixelScreenImagePanels[pixelScreenIndex];
    }
    
    /**
     * Updates the pixel screen displays sizes
     * 
     * @param nColumns
     *            The actual number of pixel screen columns
     * @param nLines
     *            The actual number of pixel screen lines
     */
    public void updatePixelScreensSize(int nColumns, int nLines) {
        // Resizing replaces each image with a new transparent one, so the content and the recorded
        // pattern are reset.
        for (int pixelScreenIndex = 0; pixelScreenIndex < this.numberOfPixelScreens; pixelScreenIndex++) {
            pixelScreenImagePanels[pixelScreenIndex].setImage(
                    new BufferedImage(nColumns, nLines, BufferedImage.TYPE_INT_ARGB), null);
            // the pattern has been modified
            this.currentPattern[pixelScreenIndex] = PixelPatterns.NONE_PATTERN;
        }
    }
    
    /**
     * Hides or shows a particular pixel screen
     * 
     * @param pixelScreenIndex
     *            The index of the pixel screen image (0..15)
     * @param show
     *            Show the pixel screen? Otherwise hide it.
     */
    public void showPixelScreen(int pixelScreenIndex, boolean show) {
        if (pixelScreenIndex < 0 || pixelScreenIndex >= numberOfPixelScreens) {
            return;
        }
        
        // Visibility changes are queued to the Swing event thread, so isPixelScreenVisible may
        // still return the old state right after this call.
        SwingUtilities.invokeLater(() -> {
            boolean isVisible = pixelScreenImagePanels[pixelScreenIndex].isVisible();
            if (show != isVisible) {
                pixelScreenImagePanels[pixelScreenIndex].setVisible(show);
            }
        });
    }
    
    /**
     * Obtains the visibility state of a particular pixel screen
     * 
     * @param pixelScreenIndex
     *            The index of the pixel screen image (0..15)
     * @return true or false if this pixel screen is visible or not
     */
    public boolean isPixelScreenVisible(int pixelScreenIndex) {
        if (pixelScreenIndex < 0 || pixelScreenIndex >= this.numberOfPixelScreens) {
            return false;
        }
        return this.pixelScreenImagePanels[pixelScreenIndex].isVisible();
    }
    
    /**
     * Sets the 32-bit ARGB color of a given pixel
     * 
     * @param pixelScreenIndex
     *            The index of the pixel screen image (0..15)
     * @param pixelLine
     *            The current pixel line
     * @param pixelColumn
     *            The current pixel column
     * @param pixelColor32ARGB
     *            The new pixel color in 32-bit ARGB format
     */
    public synchronized void setPixelInScreen(int pixelScreenIndex, int pixelLine, int pixelColumn,
            int pixelColor32ARGB) {
        if (pixelScreenIndex < 0 || pixelScreenIndex >= this.numberOfPixelScreens) {
            return;
        }
        
        BufferedImage pixelScreenImage = this.pixelScreenImagePanels[pixelScreenIndex].getImage();
        // Only the upper bounds are checked here. A null image, which occurs before any image
        // exists, ignores the call.
        if (pixelScreenImage == null || pixelLine >= pixelScreenImage.getHeight()
                || pixelColumn >= pixelScreenImage.getWidth()) {
            return;
        }
        
        SwingUtilities.invokeLater(() -> {
            // The pixel is compared first so an unchanged value costs no repaint.
            if (pixelColor32ARGB != pixelScreenImage.getRGB(pixelColumn, pixelLine)) {
                pixelScreenImage.setRGB(pixelColumn, pixelLine, pixelColor32ARGB);
                // repaint only if the pixel has changed
                this.pixelScreenImagePanels[pixelScreenIndex].repaint();
            }
        });
    }
    
    /**
     * Clear the pixel screen image panel
     * 
     * @param pixelScreenIndex
     *            The index of the pixel screen image (0..15)
     */
    public synchronized void clearPixelScreenImage(int pixelScreenIndex) {
        if (pixelScreenIndex < 0 || pixelScreenIndex >= this.numberOfPixelScreens) {
            return;
        }
        
        BufferedImage pixelScreenImage = this.pixelScreenImagePanels[pixelScreenIndex].getImage();
        
        if (pixelScreenImage != null) {
            final int imageHeight = pixelScreenImage.getHeight();
            final int imageWidth = pixelScreenImage.getWidth();
            
            // A new transparent image of the same size replaces the old one, so all pixels become
            // fully transparent.
            pixelScreenImagePanels[pixelScreenIndex].setImage(
                    new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB), null);
            
            // the pattern has been modified
            this.currentPattern[pixelScreenIndex] = PixelPatterns.NONE_PATTERN;
        }
    }
    
    /**
     * Clear all pixel screen image panels
     * 
     */
    public synchronized void clearAllPixelScreenImages() {
        
        // Only active screens are cleared.
        for (int pixelScreenIndex = 0; pixelScreenIndex < this.numberOfPixelScreens; pixelScreenIndex++) {
            clearPixelScreenImage(pixelScreenIndex);
        }
    }
    
    /**
     * Paint the graphics according to current 32sRGBArray integer values
     * 
     * @param module
     *            the module whose 32sRGBArray needs to be converted into the
     *            image
     * 
     * @param pixelScreenIndex
     *            The index of the pixel screen image (0..15).
     * 
     */
    public synchronized void refreshPixelScreen(ModuleMediaCenter module, int pixelScreenIndex) {
        
        if (pixelScreenIndex < 0 || pixelScreenIndex >= this.numberOfPixelScreens) {
            return;
        }
        
        // The index selects which pixel array of the module feeds this screen. A null array leaves
        // the screen unchanged.
        int[] pixelArray = module.getAddressableData().getPixelArray(pixelScreenIndex);
        
        if (pixelArray == null) {
            return;
        }
        
        ImagePanel imagePanel = this.pixelScreenImagePanels[pixelScreenIndex];
        
        if (imagePanel == null) {
            return;
        }
        
        BufferedImage pixelScreenImage = imagePanel.getImage();
        
        if (pixelScreenImage != null) {
            
            final int imageHeight = pixelScreenImage.getHeight();
            final int imageWidth = pixelScreenImage.getWidth();
            
            // The pixel array is read row-major and must hold exactly width * height words. For an
            // 8x4 screen that is 32 words, and line 2, column 3 is at index 2 * 8 + 3 = 19.
            if (imageWidth * imageHeight != pixelArray.length) {
                
                // On a size mismatch an internal error is reported and nothing is drawn.
                AbstractGui.showInternalErrorMessage("The length of the pixel word array (" + pixelArray.length
                        + ") is not width * height (" + imageWidth + " * " + imageHeight
                        + ") of the pixel screen image.");
                return;
            }
            
            // Pixel writes and the repaint run on the Swing event thread, so they never race with
            // painting of the same image.
            SwingUtilities.invokeLater(() -> {
                for (int line = 0; line < imageHeight; line++) {
                    for (int column = 0; column < imageWidth; column++) {
                        pixelScreenImage.setRGB(column, line,
                                module.get32sRGBColor(pixelArray[line * imageWidth + column]));
                    }
                }
                
                // if the previous pattern has not been the NONE_PATTERN,
                // repaint it
                if (this.currentPattern[pixelScreenIndex] != PixelPatterns.NONE_PATTERN) {
                    PixelPatterns previousPattern = this.currentPattern[pixelScreenIndex];
                    // reset the stored pattern so that the same pattern is drawn again
                    this.currentPattern[pixelScreenIndex] = PixelPatterns.NONE_PATTERN;
                    drawPixelPattern(pixelScreenIndex, previousPattern,
                            this.currentPatternGradient[pixelScreenIndex], this.currentPatternColor[pixelScreenIndex]);
                }
                
                pixelScreenImagePanels[pixelScreenIndex].repaint();
            });
        }
    }
    
    /**
     * Paint the graphics according to current 32sRGBArray integer values
     * 
     * @param module
     *            the module whose 32sRGBArray needs to be converted into the
     *            image
     */
    public synchronized void refreshAllPixelScreens(ModuleMediaCenter module) {
        for (int pixelScreenIndex = 0; pixelScreenIndex < this.numberOfPixelScreens; pixelScreenIndex++) {
            refreshPixelScreen(module, pixelScreenIndex);
        }
    }
    
    /**
     * Draws the given pattern on the pixel screen image panel
     * 
     * @param pixelScreenIndex
     *            The index of the pixel screen image (0..15)
     * @param pattern
     *            The pattern which will be written on the screen
     * @param gradient
     *            The pattern gradient must be applied?
     * @param sRGBColor
     *            the color used to fill the pattern
     */
    public synchronized void drawPixelPattern(int pixelScreenIndex, PixelPatterns pattern, boolean gradient,
            int sRGBColor) {
        
        if (pixelScreenIndex < 0 || pixelScreenIndex >= this.numberOfPixelScreens) {
            return;
        }
        
        BufferedImage pixelScreenImage = pixelScreenImagePanels[pixelScreenIndex].getImage();
        
        // if it is the same pattern, it is not re-painted
        if (pixelScreenImage != null && (pattern != this.currentPattern[pixelScreenIndex]
                || gradient != this.currentPatternGradient[pixelScreenIndex]
                || sRGBColor != this.currentPatternColor[pixelScreenIndex])) {
            
            final int imageHeight = pixelScreenImage.getHeight();
            final int imageWidth = pixelScreenImage.getWidth();
            
            SwingUtilities.invokeLater(() -> {
                for (int line = 0; line < imageHeight; line++) {
                    for (int column = 0; column < imageWidth; column++) {
                        int pixelColor = pattern.getPixelValue(line, column, sRGBColor);
                        if (gradient) {
                            // The gradient scales only the alpha byte, by (1 - column / width)^2,
                            // so the pattern fades from opaque on the left toward transparent on
                            // the right. With width 4 and alpha 255: column 0 keeps 255, column 1
                            // gets 143, column 2 gets 63, column 3 gets 15. The RGB bits are kept
                            // unchanged.
                            pixelColor = (((int) ((pixelColor >>> 24)
                                    * Math.pow(1.0f - ((double) column) / imageWidth, 2f))) << 24)
                                    | (pixelColor & 0xFFFFFF);
                        }
                        pixelScreenImage.setRGB(column, line, pixelColor);
                    }
                }
                // update currently selected pattern
                this.currentPattern[pixelScreenIndex] = pattern;
                this.currentPatternGradient[pixelScreenIndex] = gradient;
                this.currentPatternColor[pixelScreenIndex] = sRGBColor;
                pixelScreenImagePanels[pixelScreenIndex].repaint();
            });
        }
    }
    
    /**
     * Get the current pixel pattern painted in the selected pixel screen
     * 
     * @param pixelScreenIndex
     *            The index of the pixel screen image (0..15)
     * @return the current pixel pattern painted in this pixel screen
     */
    public PixelPatterns getCurrentPattern(int pixelScreenIndex) {
        if (pixelScreenIndex < 0 || pixelScreenIndex >= this.numberOfPixelScreens) {
            return PixelPatterns.NONE_PATTERN;
        }
        return this.currentPattern[pixelScreenIndex];
    }
    
    /**
     * Return a reference to a playable media panel.
     * 
     * @param index
     *            the internal media index (0..n-1)
     * @return a reference to a playable media panel
     */
    public PlayableMediaPanel getPlayableMediaPanel(int index) {
        if (index < 0 || index >= this.playableMediaPanels.size()) {
            return null;
        }
        return this.playableMediaPanels.elementAt(index);
    }
    
    /**
     * Show and bring front to the selected playable media panel
     * 
     * @param index
     *            the internal media index (0..n-1)
     * @return a reference to selected playable media panel
     */
    public PlayableMediaPanel selectPlayableMediaPanel(int index) {
        
        if (index < 0 || index >= this.playableMediaPanels.size()) {
            return null;
        }
        
        PlayableMediaPanel playableMediaPanel = this.playableMediaPanels.elementAt(index);
        
        SwingUtilities.invokeLater(() -> {
            // Audio-only panels are shown and raised only when auto-hide is off. With auto-hide on
            // they stay hidden.
            if (playableMediaPanel.isAudioOnly()) {
                if (!autoHidePanel) {
                    // audio-only panels which are not auto-hidden are also
                    // shown and raised in the layered pane
                    playableMediaPanel.setVisible(true);
                    this.layeredPane.moveToFront(playableMediaPanel);
                }
            } else {
                playableMediaPanel.setVisible(true);
                this.layeredPane.moveToFront(playableMediaPanel);
            }
        });
        
        return playableMediaPanel;
    }
    
    /**
     * Swap two playable media panel indices.
     * 
     * @param indexOne
     *            the first playable media panel to swap
     * @param indexTwo
     *            the second playable media panel to swap
     */
    public void swapPlayableMediaPanelIndices(int indexOne, int indexTwo) {
        
        // The indices are not checked. Vector.elementAt throws for an out-of-range index. Only the
        // list order changes; the layered pane order is left as it was.
        PlayableMediaPanel onePlayableMediaPanel = this.playableMediaPanels.elementAt(indexOne);
        PlayableMediaPanel twoPlayableMediaPanel = this.playableMediaPanels.elementAt(indexTwo);
        
        this.playableMediaPanels.setElementAt(twoPlayableMediaPanel, indexOne);
        this.playableMediaPanels.setElementAt(onePlayableMediaPanel, indexTwo);
    }
    
    /**
     * Adds a playable media panel, non sorted
     * 
     * @param playableMediaSettings
     *            the playable media settings
     * @param drawBorder
     *            whether each media must be surrounded by frame
     */
    public void addPlayableMediaPanel(PlayableMediaSettings playableMediaSettings, boolean drawBorder) {
        
        // GifPanel is a PlayableMediaPanel inherited class
        // SoundVideoPanel is a PlayableMediaPanel inherited class
        PlayableMediaPanel playableMediaPanel;
        if (playableMediaSettings.isGif()) {
            playableMediaPanel = new GifPanel(playableMediaSettings, this.width, this.height, drawBorder, this,
                    this.autoHidePanel);
        } else {
            playableMediaPanel = new SoundVideoPanel(playableMediaSettings, this.width, this.height, drawBorder, this,
                    this.autoHidePanel);
        }
        
        // A new panel goes to the back of DEFAULT_LAYER. The background image was added first at
        // position -1, so panels added later at the back may be placed behind it until they are
        // moved to the front.
        this.layeredPane.add(playableMediaPanel, JLayeredPane.DEFAULT_LAYER);
        // move it behind the other panels of the default layer
        this.layeredPane.moveToBack(playableMediaPanel);
        
        this.playableMediaPanels.add(playableMediaPanel);
    }
    
    /**
     * Add a playable media array, non sorted, each panel brought to the back
     * 
     * @param playableMediaSettingsArray
     *            the playable media settings array
     */
    public void addPlayableMediaArray(PlayableMediaSettings[] playableMediaSettingsArray) {
        
        if (playableMediaSettingsArray != null) {
            for (int i = 0; i < playableMediaSettingsArray.length; i++) {
                addPlayableMediaPanel(playableMediaSettingsArray[i], false);
            }
        }
    }
    
    /**
     * Deletes a given playablePanel
     * 
     * @param index
     *            the index of the playable panel to be deleted
     */
    public void deletePlayableMediaPanel(int index) {
        
        if (index < 0 || index >= this.playableMediaPanels.size()) {
            return;
        }
        
        // Order matters here: playback is stopped, then the media is released, then the panel is
        // removed from the list and from the layered pane.
        PlayableMediaPanel playableMediaToDelete = getPlayableMediaPanel(index);
        
        // halt video or audio player before deleting this playable media panel
        playableMediaToDelete.stopPlaying();
        
        // release the loaded media
        playableMediaToDelete.dispose();
        
        // delete from the playable media panels vector
        this.playableMediaPanels.remove(index);
        
        // delete from the layered pane
        this.layeredPane.remove(layeredPane.getIndexOf(playableMediaToDelete));
    }
    
    /**
     * Deletes all memorized playable media panels, including the
     * corresponding PlayableMediaSettings.
     */
    public void deleteAllPlayableMediaPanels() {
        
        if (this.playableMediaPanels.isEmpty()) {
            return;
        }
        
        // Deleting from the end keeps the remaining indices valid while the vector shrinks.
        for (int i = this.playableMediaPanels.size() - 1; i >= 0; i--) {
            deletePlayableMediaPanel(i);
        }
    }
    
    /**
     * Set up the number of pixel screens and their sizes, as well as the
     * playable multimedia array
     * 
     * @param nPixelScreens
     *            the number of pixel screens
     * @param nColumns
     *            the number of respective columns
     * @param nLines
     *            the number of respective lines
     * @param playableMediaSettingsArray
     *            the playable media settings array
     */
    public void setupPixelScreenAndPlayableMediaPanels(int nPixelScreens, int nColumns, int nLines,
            PlayableMediaSettings[] playableMediaSettingsArray) {
        
        // if the number of pixel screens is valid, create the missing ones
        if (nPixelScreens >= 1 && nPixelScreens <= MAX_NUMBER_PIXEL_SCREENS) {
            
            // if the dimensions of the images are changed, resize them
            if (nColumns != this.pixelScreenImagePanels[0].getSourceImageWidth()
                    || nLines != this.pixelScreenImagePanels[0].getSourceImageHeight()) {
                // Only screens that exist now and are kept in the new count are resized. New
                // screens are created at the requested size below.
                for (int i = 0; i < Math.min(this.numberOfPixelScreens, nPixelScreens); i++) {
                    this.pixelScreenImagePanels[i].setImage(
                            new BufferedImage(nColumns, nLines, BufferedImage.TYPE_INT_ARGB), null);
                    
                    // the pattern has been modified
                    this.currentPattern[i] = PixelPatterns.NONE_PATTERN;
                }
            }
            
            // create additional image panels and add them to the layered panel
            if (nPixelScreens > this.numberOfPixelScreens) {
                
                for (int i = this.numberOfPixelScreens; i < nPixelScreens; i++) {
                    this.pixelScreenImagePanels[i] = new ImagePanel(
                            new BufferedImage(nColumns, nLines, BufferedImage.TYPE_INT_ARGB), null, this.getWidth(),
                            this.getHeight(), false, false, this);
                    // Screen i is inserted at position i of PALETTE_LAYER, so lower-numbered
                    // screens are drawn in front of higher-numbered ones.
                    this.layeredPane.add(this.pixelScreenImagePanels[i], JLayeredPane.PALETTE_LAYER, i);
                    
                    // no pattern on this new screen
                    this.currentPattern[i] = PixelPatterns.NONE_PATTERN;
                }
            }
            // a smaller number of screens removes the extra image panels
            for (int i = nPixelScreens; i < this.numberOfPixelScreens; i++) {
                this.layeredPane.remove(this.pixelScreenImagePanels[i]);
                this.pixelScreenImagePanels[i] = null;
            }
            this.layeredPane.repaint();
            this.numberOfPixelScreens = nPixelScreens;
        }
        
        // determine whether the array of playable media settings has changed
        boolean playableMediaSettingsChanged = (this.playableMediaPanels.size() != (playableMediaSettingsArray == null
                ? 0 : playableMediaSettingsArray.length));
        if (!playableMediaSettingsChanged && playableMediaSettingsArray != null) {
            for (int i = 0; i < playableMediaSettingsArray.length; i++) {
                // compare the settings of each media
                if (!playableMediaPanels.get(i).getPlayableMediaSettings().equals(playableMediaSettingsArray[i])) {
                    playableMediaSettingsChanged = true;
                    break;
                }
            }
        }
        
        // make changes if necessary
        if (playableMediaSettingsChanged) {
            // delete existing playable media
            deleteAllPlayableMediaPanels();
            // load the new playable media
            addPlayableMediaArray(playableMediaSettingsArray);
        }
    }
    
    /**
     * Start playing an internal playable by its index
     * 
     * @param index
     *            the index of the media to be played
     */
    public void startPlaying(int index) {
        
        if (index < 0 || index >= this.playableMediaPanels.size()) {
            return;
        }
        
        startPlaying(this.playableMediaPanels.elementAt(index));
    }
    
    /**
     * Start playing the given playable
     * 
     * @param playableMediaPanel
     *            the PlayableMediaPanel to be played
     */
    public void startPlaying(PlayableMediaPanel playableMediaPanel) {
        
        // Visual media are raised at once, even when they are already playing.
        if (!playableMediaPanel.isAudioOnly()) {
            SwingUtilities.invokeLater(() -> {
                playableMediaPanel.setVisible(true);
                this.layeredPane.moveToFront(playableMediaPanel);
            });
        }
        
        // if it is already playing, do not fade out-in the brightness
        if (playableMediaPanel.getStatus() != PlayableMediaPanel.PlayableMediaStatus.PLAYING) {
            // Audio-only media start without the brightness fade, since nothing visual changes.
            if (playableMediaPanel.isAudioOnly()) {
                // now play audio (do not fading in or out brightness)
                playableMediaPanel.startPlaying();
            } else {
                // The fade is skipped if another fade is running. Playback then does not start
                // from this call.
                executeActionWithBrightnessFadeOutFadeIn(() -> {
                    // now play (or play again) here between both brightness fade
                    playableMediaPanel.startPlaying();
                });
            }
        }
    }
    
    /**
     * Resume (continue) playing the given playableMediaPanel (except playAsClip)
     * 
     * @param index
     *            the internal index of the media to be played
     */
    public void resumePlaying(int index) {
        
        if (index < 0 || index >= this.playableMediaPanels.size()) {
            return;
        }
        
        resumePlaying(this.playableMediaPanels.elementAt(index));
    }
    
    /**
     * Resume (continue) playing the internal playable (except playAsClip)
     * 
     * @param playableMediaPanel
     *            the PlayableMediaPanel to be played
     */
    public void resumePlaying(PlayableMediaPanel playableMediaPanel) {
        // Clips and media that are not paused are ignored, so this call never restarts stopped
        // media.
        if (playableMediaPanel.isPlayAsClip()
                || playableMediaPanel.getStatus() != PlayableMediaPanel.PlayableMediaStatus.PAUSED) {
            return;
        }
        
        if (!playableMediaPanel.isAudioOnly()) {
            SwingUtilities.invokeLater(() -> {
                playableMediaPanel.setVisible(true);
                this.layeredPane.moveToFront(playableMediaPanel);
            });
        }
        
        playableMediaPanel.resumePlaying();
    }
    
    /**
     * Resume (continue) playing all internal playables which are paused
     */
    public void resumePlayingAll() {
        
        if (this.playableMediaPanels.isEmpty()) {
            return;
        }
        
        for (int i = 0; i < this.playableMediaPanels.size(); i++) {
            resumePlaying(this.playableMediaPanels.elementAt(i));
        }
    }
    
    /**
     * Determine the number of media panels in playing status
     * 
     * @return the number of playing panels (media.PlayableMediaStatus.PLAYING)
     */
    public int getNPlayableMediaPlaying() {
        
        int nPlayableMediaPlaying = 0;
        
        if (this.playableMediaPanels.isEmpty()) {
            return nPlayableMediaPlaying;
        }
        
        for (int i = 0; i < this.playableMediaPanels.size(); i++) {
            if (this.playableMediaPanels.elementAt(i)
                    .getStatus() == PlayableMediaPanel.PlayableMediaStatus.PLAYING) {
                nPlayableMediaPlaying++;
            }
        }
        
        return nPlayableMediaPlaying;
    }
    
    /**
     * Pauses the given playing PlayableMedia (except playAsClip)
     * 
     * @param index
     *            the internal index of the media to be paused
     */
    public void pausePlaying(int index) {
        if (index < 0 || index >= this.playableMediaPanels.size()) {
            return;
        }
        
        pausePlaying(this.playableMediaPanels.elementAt(index));
    }
    
    /**
     * Pauses the given playing PlayableMedia (except playAsClip)
     * 
     * @param playableMediaPanel
     *            the PlayableMediaPanel to be paused
     */
    public void pausePlaying(PlayableMediaPanel playableMediaPanel) {
        // Only media that are playing and not played as clips can be paused. Other media are left
        // unchanged.
        if (playableMediaPanel.isPlayAsClip()
                || playableMediaPanel.getStatus() != PlayableMediaPanel.PlayableMediaStatus.PLAYING) {
            return;
        }
        
        playableMediaPanel.pausePlaying();
    }
    
    /**
     * Pauses all playing PlayableMedia using pausePlaying (and not stop
     * playing).
     */
    public void pausePlayingAll() {
        
        if (this.playableMediaPanels.isEmpty()) {
            return;
        }
        for (int i = 0; i < this.playableMediaPanels.size(); i++) {
            pausePlaying(this.playableMediaPanels.elementAt(i));
        }
    }
    
    /**
     * Stops all playing PlayableMedia using stopPlaying (and not pause
     * playing).
     */
    public void stopPlayingAll() {
        
        if (this.playableMediaPanels.isEmpty()) {
            return;
        }
        for (int i = 0; i < this.playableMediaPanels.size(); i++) {
            stopPlaying(this.playableMediaPanels.elementAt(i));
        }
    }
    
    /**
     * Stops the given playing PlayableMedia
     * 
     * @param index
     *            the internal index of the media to be stopPlayed
     */
    public void stopPlaying(int index) {
        if (index < 0 || index >= this.playableMediaPanels.size()) {
            return;
        }
        
        stopPlaying(this.playableMediaPanels.elementAt(index));
    }
    
    /**
     * Stops the given playing PlayableMedia
     * 
     * @param playableMediaPanel
     *            the PlayableMediaPanel to be stopPlayed
     */
    public void stopPlaying(PlayableMediaPanel playableMediaPanel) {
        
        // With auto-hide on, a stopped panel is hidden and sent to the back of its layer.
        // Otherwise it stays visible at its current place.
        if (this.autoHidePanel) {
            SwingUtilities.invokeLater(() -> {
                playableMediaPanel.setVisible(false);
                this.layeredPane.moveToBack(playableMediaPanel);
            });
        }
        
        playableMediaPanel.stopPlaying();
    }
    
    /**
     * Sets the mute status of all PlayableMedia
     * 
     * @param mute
     *            the new mute status
     */
    public void setMuteStatusAll(boolean mute) {
        
        if (this.playableMediaPanels.isEmpty()) {
            return;
        }
        for (int i = 0; i < this.playableMediaPanels.size(); i++) {
            playableMediaPanels.elementAt(i).setMute(mute);
        }
    }
    
    /**
     * Receives notification of status changed from a media panel
     * 
     * @param playableMediaPanel
     *            the PlayableMediaPanel after its status change
     * @param newStatus
     *            the PlayableMediaPanel.PlayableMediaStatus after its status
     *            change
     */
    public void onStatusChanged(PlayableMediaPanel playableMediaPanel,
            PlayableMediaPanel.PlayableMediaStatus newStatus) {
        // automatically raise the panel to the front when ready,
        // except audioOnly panels
        if (newStatus == PlayableMediaPanel.PlayableMediaStatus.READY) {
            // Visual media are raised as soon as they are READY, before playing starts.
            if (!playableMediaPanel.isAudioOnly()) {
                SwingUtilities.invokeLater(() -> {
                    this.layeredPane.moveToFront(playableMediaPanel);
                });
            }
        }
    }
    
    /**
     * Receives notification of current time update from a media panel
     * 
     * @param playableMediaPanel
     *            the PlayableMediaPanel which is playing
     * @param newCurrentTimeSeconds
     *            the new current time in seconds
     */
    public void onCurrentTimeSecondsUpdate(PlayableMediaPanel playableMediaPanel, float newCurrentTimeSeconds) {
        // if not fading, a fade pattern is set, the panel is a video/gif at
        // the front of its layer and it is about to end, fade out and in
        if (!this.brightnessIsFading && this.currentFadePattern != MediaPanel.FadePatterns.NO_FADE
                && !playableMediaPanel.isAudioOnly()
                && this.layeredPane.getPosition(playableMediaPanel) == 0) {
            // The fade starts early enough to finish by the end of the media. A full fade-out
            // takes 100 / step ticks of FADE_TIME_STEP_MILLIS each. With SLOW_FADE (step 5) that
            // is 20 * 50 = 1000 ms, so it starts 1 s before the duration. With VERY_SLOW_FADE
            // (step 3) it is 33.3 * 50 ≈ 1667 ms, because the division is done in float.
            if (newCurrentTimeSeconds >= playableMediaPanel.getDuration()
                    - (100f / this.currentFadePattern.getFadeStep() * FADE_TIME_STEP_MILLIS) / 1000f) {
                // execute the default action: brightness fade-out fade-in
                executeActionWithBrightnessFadeOutFadeIn(null);
            }
        }
    }
    
    /**
     * Receives notification of fading status changed from a brightness fade
     * out/in
     * 
     * @param fading
     *            true if fading starts, false if fading ends.
     */
    public void onFadingStatusChanged(boolean fading) {
    }
    
    /**
     * Executes action on double click
     */
    public void executeDoubleClickAction() {
        
        if (doubleClickActionForJavaFX != null) {
            doubleClickActionForJavaFX.run();
        }
    }
    
    /**
     * Disposes all playable media panels
     */
    public void disposeAll() {
        
        if (this.playableMediaPanels.isEmpty()) {
            return;
        }
        
        // The panels are released but stay in the list and in the layered pane.
        for (int i = 0; i < this.playableMediaPanels.size(); i++) {
            playableMediaPanels.elementAt(i).dispose();
        }
    }
    
}
