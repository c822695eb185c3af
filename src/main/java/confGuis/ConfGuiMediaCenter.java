/*
 * Provides the configuration window for a media-center module. It adds an east-side panel with pen
 * color sliders, grid and window-size combo boxes, an image list with a preview, and a sound,
 * video and GIF list with its own preview and player controls. updateGui copies the module's
 * settings into these controls, updateElementData hands them back in one updateConfigData call,
 * and areThereChanges compares the two sides. Most listeners end in checkChanges, which tints
 * controls that differ from the module and enables or disables buttons. The playable list model
 * and the preview's media panels are kept in the same order, so one index addresses both.
 */
package confGuis;

import core.AbstractGui;
import core.DynamicGroupLayoutPanel;
import core.Globals;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.filechooser.FileNameExtensionFilter;

import media.MediaPanel;
import media.PlayableMediaPanel;
import media.PlayableMediaPanel.PlayableMediaStatus;
import media.PlayableMediaSettings;
import media.RangeSlider;

import modules.ModuleMediaCenter;

import simGuis.DropTargetStringsFiles;

/**
 * Each overridden lifecycle method here (initComponents, updateGui, updateElementData,
 * checkChanges, areThereChanges, setVisible) calls its super version, so the inherited handling
 * still runs around the media-specific work.
 */
public class ConfGuiMediaCenter extends ConfGuiModule {

	/**
	 * The address-bit limits are exponents handed straight to getIntegerPowerOf2Array. The window
	 * limits are pixel counts, which the window-size array builders first turn into exponents with
	 * Globals.log2floor.
	 */
	protected final static int
		MAX_NUMBER_COLUMN_ADDRESS_BITS = 11,  //  2048 columns
		MAX_NUMBER_LINE_ADDRESS_BITS = 10,  //  1024 lines
		MAX_WINDOW_SCREEN_WIDTH_PIXELS = 2048,
		MAX_WINDOW_SCREEN_HEIGHT_PIXELS = 1024;

	/**
	 * The previews are sized from the list width: realComponentSize(350) wide and
	 * realComponentSize(175) high, because 350 / 2 is 175 in integer division. These fields are
	 * set while the class initializes, so applicationGui must already be set when
	 * ConfGuiMediaCenter is first loaded.
	 */
	protected final static int
		MEDIA_PATH_LIST_WIDTH_PIXELS = 350,
		SAMPLE_MEDIA_WIDTH_PIXELS = applicationGui.realComponentSize(MEDIA_PATH_LIST_WIDTH_PIXELS),
		SAMPLE_MEDIA_HEIGHT_PIXELS = applicationGui.realComponentSize(MEDIA_PATH_LIST_WIDTH_PIXELS / 2);

	/**
	 * The visible counts set how many rows each list's scroll pane shows. The maximums only gate
	 * the add buttons: checkImagesListSelectionChanges and checkPlayableMediaChanges disable them
	 * once a list holds 64 entries.
	 */
	protected final static int
		NUMBER_OF_VISIBLE_IMAGE_PATHS = 8,
		MAX_NUMBER_OF_IMAGE_PATHS = 64,
		NUMBER_OF_VISIBLE_PLAYABLE_MEDIA_PATHS = 8,
		MAX_NUMBER_OF_PLAYABLE_MEDIA_PATHS = 64;

	/**
	 * NO_PLAYABLE_MEDIA_SELECTED is passed to the playable preview's constructor.
	 * checkPlayableMediaChanges chooses between the two resolution captions according to isGif.
	 */
	protected final static String
		NO_PLAYABLE_MEDIA_SELECTED = "No sound, video or GIF selected",
		VIDEO_RESOLUTION_TEXT = "Video resolution (Width x Height):",
		GIF_RESOLUTION_TEXT = "GIF resolution (Width x Height):";

	/**
	 * Both the file chooser in addPlayableMediaFile() and the playable list's drop target use this
	 * array, so both accept the same set. FileNameExtensionFilter matches these extensions without
	 * the dot and ignores case.
	 */
	protected static final String[] PLAYABLE_MEDIA_FILE_EXTENSIONS = {
		"aif",  //  AIFF audio file
		"aiff",  //  AIFF audio file
		"mp3",  //  MPEG-1 audio file
		"wav",  //  WAVE audio file

		"mp4",  //  MPEG-4 video file
		"m4a",  //  Apple MPEG-4 audio file
		"m4v",  //  Apple MPEG-4 video file

		"gif"  //  Graphics Interchange Format
	};

	protected DynamicGroupLayoutPanel              mediaPanel;

	protected DynamicGroupLayoutPanel                 penColorGroup;
	protected DynamicGroupLayoutPanel                 slidersGroup;
	protected JSlider                                    alphaSlider;
	protected JSlider                                    redSlider;
	protected JSlider                                    greenSlider;
	protected JSlider                                    blueSlider;
	protected JLabel                                     alphaLabel;
	protected JLabel                                     redLabel;
	protected JLabel                                     greenLabel;
	protected JLabel                                     blueLabel;
	protected JLabel                                     penColorARGBLabel;
	protected JLabel                                     colorComponentNBitsLabel;
	protected JPanel                                     samplePixel;
	/**
	 * Holds the bits per color component, derived from the element bit width. Wherever this class
	 * derives it, maxColorComponentValue is set to (1 << colorComponentNBits) - 1, for example 4
	 * bits give 15. That maximum is the upper bound of all four color sliders.
	 */
	protected int                                        colorComponentNBits;
	protected int                                        maxColorComponentValue;

	protected DynamicGroupLayoutPanel              resolutionGroup;
	protected JComboBox<Integer>                         numberOfColumnsComboBox;
	protected JComboBox<Integer>                         numberOfLinesComboBox;
	protected JComboBox<Integer>                         mediaWindowWidthComboBox;
	protected JComboBox<Integer>                         mediaWindowHeightComboBox;

	protected DynamicGroupLayoutPanel              imagesGroup;
	protected MediaPanel                                 selectedImageViewerPanel;
	protected DynamicGroupLayoutPanel                 imageToolbarGroup;
	protected JButton                                    addImageButton;
	protected JButton                                    deleteImageButton;
	protected JButton                                    upImageButton;
	protected JButton                                    downImageButton;
	protected JLabel                                     numberOfPixelScreensTextLabel;
	protected JComboBox<Integer>                         numberOfPixelScreensComboBox;
	protected DynamicGroupLayoutPanel                 imageInfoGroup;
	protected JLabel                                     imageFormatTextLabel;
	protected JLabel                                     imageFileExtensionLabel;
	protected JLabel                                     imageNumberTextLabel;
	protected JLabel                                     imageNumberLabel;

	protected DynamicGroupLayoutPanel                 imageResolutionGroup;
	protected JLabel                                     imageResolutionTextLabel;
	protected JLabel                                     imageWidthLabel;
	protected JLabel                                     imageHeightLabel;

	protected JLabel                                     brightnessTextLabel;
	protected JSlider                                    brightnessSlider;
	protected JLabel                                     brightnessLabel;
	protected JLabel                                     brightnessPercentageTextLabel;
	protected JComboBox<MediaPanel.FadePatterns>         fadePatternComboBox;
	protected JLabel                                     pixelPatternTextLabel;
	protected JComboBox<MediaPanel.PixelPatterns>        pixelPatternComboBox;
	protected JCheckBox                                  gradientCheckBox;
	protected JLabel                                     gradientTextLabel;

	protected JList<String>                              imageFilePathsList;
	protected JScrollPane                                imageFilePathsScrollPane;
	protected DefaultListModel<String>                   imageFilePathsListModel;
	/**
	 * Index of the image shown in the preview, and -1 while the list is empty. It is kept apart
	 * from the JList selection so the mouse handler can tell when a click picks a different row.
	 * Add, delete, move and the key actions all update it before the list selection is synced.
	 */
	protected int                                        selectedImageFilePathIndex;
	/**
	 * Parent folder of the last image added, or of the first image loaded by updateGui, and null
	 * until then. The image chooser starts there, and the media chooser uses it as its second
	 * choice.
	 */
	protected String                                     selectedImageDirectoryPath;

	protected DynamicGroupLayoutPanel              playableMediaGroup;
	protected DynamicGroupLayoutPanel                 screenAndVolumeGroup;
	protected DynamicGroupLayoutPanel                    volumeGroup;
	protected JLabel                                        soundVolumeTextLabel;
	protected JSlider                                       soundVolumeSlider;
	protected JLabel                                        soundVolumeLabel;
	protected JLabel                                        soundPercentageTextLabel;
	protected JCheckBox                                     muteSoundCheckBox;
	protected JLabel                                        soundMuteTextLabel;
	protected MediaPanel                                    selectedPlayableMediaViewerPanel;

	protected DynamicGroupLayoutPanel                 playableMediaToolbarGroup;
	protected JButton                                    addPlayableMediaButton;
	protected JButton                                    deletePlayableMediaButton;
	protected JButton                                    upPlayableMediaButton;
	protected JButton                                    downPlayableMediaButton;
	protected DynamicGroupLayoutPanel                    playableMediaNumberClipGroup;
	protected JLabel                                        playableMediaNumberTextLabel;
	protected JLabel                                        playableMediaNumberLabel;
	protected JCheckBox                                     asSoundClipCheckBox;  //  only enabled for audio-only media
	protected JLabel                                        asSoundClipTextLabel;
	protected JButton                                    playStopPlayableMediaButton;
	protected JButton                                    pauseResumePlayableMediaButton;
	protected DynamicGroupLayoutPanel                    playableMediaStatusFormatGroup;
	protected JLabel                                        playerStatusLabel;
	protected JLabel                                        playerStatusTextLabel;
	protected JLabel                                        playableMediaFormatTextLabel;
	protected JLabel                                        playableMediaFileExtensionLabel;
	protected DynamicGroupLayoutPanel                 videoGifResolutionGroup;
	protected JLabel                                     videoGifResolutionTextLabel;
	protected JLabel                                     videoGifResolutionLabel;  //  only shows if Visual
	protected JLabel                                     audioOnlyLabel;

	protected RangeSlider                                playableMediaRangeSlider;
	/**
	 * Set true only inside updateRangeSliderValues. Programmatic moves of the range slider then
	 * neither stop playback nor write start and stop times into the selected panel.
	 */
	protected boolean                                    preventRangeSliderFromChangingSettings;
	protected DynamicGroupLayoutPanel                    playableMediaRangeTimeGroup;
	protected JLabel                                        playableMediaStartTimeLabel;
	protected JLabel                                        playableMediaStopTimeLabel;
	protected JSlider                                    playableMediaCurrentTimeSlider;
	protected DynamicGroupLayoutPanel                    playableMediaCurrentTimeGroup;
	protected JLabel                                        playableMediaCurrentTimeLabel;
	protected JLabel                                        playableMediaDurationLabel;
	protected JList<PlayableMediaSettings>               playableMediaList;
	protected JScrollPane                                playableMediaScrollPane;
	protected DefaultListModel<PlayableMediaSettings>    playableMediaListModel;
	/**
	 * Index into both playableMediaListModel and the preview's media panels, and -1 when the list
	 * is empty. Add, delete, swap and reload change both collections together so that this one
	 * index stays valid for each.
	 */
	protected int                                        selectedPlayableMediaIndex;
	protected String                                     selectedPlayableMediaDirectoryPath;

	/**
	 * The media panel the preview has selected, null until the first selection. Listeners test it
	 * before use, and the preview's status and time callbacks are ignored for any other panel.
	 */
	protected PlayableMediaPanel                         selectedPlayableMediaPanel = null;
	/**
	 * Cleared while the user drags the current-time slider, so the time updates that arrive during
	 * playback do not move the thumb out from under the mouse.
	 */
	protected boolean                                    updatePlayableMediaCurrentTimeSlider;

	public ConfGuiMediaCenter(ModuleMediaCenter module) {
		super(module);
	}

	@Override
	public ModuleMediaCenter getBaseModule() {
		return (ModuleMediaCenter)super.getBaseModule();
	}

	@Override
	protected void initComponents() {
		super.initComponents();

        //--------------------------------------------------------------------------------------------------------
        // Media Panel ("East"):
        //--------------------------------------------------------------------------------------------------------

		mediaPanel = new DynamicGroupLayoutPanel(false, false);

		// These are read before initPenColorGroup because the four sliders take
		// maxColorComponentValue as their range when they are built.
		colorComponentNBits = getBaseModule().getColorComponentNBits();
		maxColorComponentValue = getBaseModule().getMaxColorComponentValue();

		initPenColorGroup();
		mediaPanel.addComponent(penColorGroup);

		//----------------------------------------------------------------

		initResolutionGroup();
		// The resolution combo listeners added in initResolutionGroup call into both preview
		// panels. Those panels are only created by initImagesGroup and initPlayableMediaGroup
		// below, so the listeners must not fire until all four groups exist.
		mediaPanel.addComponent(resolutionGroup);

		//----------------------------------------------------------------

		mediaPanel.gotoNextLine();

		//----------------------------------------------------------------

		initImagesGroup();
		mediaPanel.addComponent(imagesGroup);

		//----------------------------------------------------------------

		initPlayableMediaGroup();
		mediaPanel.addComponent(playableMediaGroup);

		//----------------------------------------------------------------

		getContentPane().add(mediaPanel, BorderLayout.EAST);
	}

	/**
	 * Builds the alpha, red, green and blue sliders, their value labels, the packed ARGB hex
	 * label, the bit-count label and a sample swatch. Every slider listener recomputes the labels,
	 * the swatch and the test pattern, then calls checkChanges. The sliders start with alpha and
	 * red at their maximum and green and blue at zero, an opaque red, until updateGui loads the
	 * module's pen color.
	 */
	protected void initPenColorGroup() {
		penColorGroup = new DynamicGroupLayoutPanel(false, true, "Pen color");

		//----------------------------------------------------------------

		slidersGroup = new DynamicGroupLayoutPanel(false, true, false);

		alphaSlider = new JSlider(0, maxColorComponentValue, maxColorComponentValue);
		alphaSlider.addChangeListener((ChangeEvent changeEvent) -> {
			refreshColorLabelsAndSamplePixel();
			checkChanges();
		});
		redSlider = new JSlider(0, maxColorComponentValue, maxColorComponentValue);
		redSlider.addChangeListener((ChangeEvent changeEvent) -> {
			refreshColorLabelsAndSamplePixel();
			checkChanges();
		});
		greenSlider = new JSlider(0, maxColorComponentValue, 0);
		greenSlider.addChangeListener((ChangeEvent changeEvent) -> {
			refreshColorLabelsAndSamplePixel();
			checkChanges();
		});
		blueSlider = new JSlider(0, maxColorComponentValue, 0);
		blueSlider.addChangeListener((ChangeEvent changeEvent) -> {
			refreshColorLabelsAndSamplePixel();
			checkChanges();
		});

		alphaLabel = new JLabel();
		redLabel = new JLabel();
		greenLabel = new JLabel();
		blueLabel = new JLabel();

		// The labels are opaque, so each one's background is filled behind the text.
		// refreshColorLabelsAndSamplePixel later replaces these foreground colors with ones
		// derived from the slider values.
		alphaLabel.setForeground(Color.BLACK);
		alphaLabel.setOpaque(true);

		redLabel.setForeground(Color.RED);
		redLabel.setOpaque(true);

		greenLabel.setForeground(new Color(0, 150, 0));
		greenLabel.setOpaque(true);

		blueLabel.setForeground(Color.BLUE);
		blueLabel.setOpaque(true);

		slidersGroup.addComponent(alphaSlider);
		slidersGroup.addComponent(alphaLabel);
		slidersGroup.gotoNextLine(5);

		slidersGroup.addComponent(redSlider);
		slidersGroup.addComponent(redLabel);
		slidersGroup.gotoNextLine(5);

		slidersGroup.addComponent(greenSlider);
		slidersGroup.addComponent(greenLabel);
		slidersGroup.gotoNextLine(5);

		slidersGroup.addComponent(blueSlider);
		slidersGroup.addComponent(blueLabel);
		slidersGroup.gotoNextLine();
		slidersGroup.addLabel("ARGB Color:");

		penColorARGBLabel = new JLabel();
		slidersGroup.addComponent(penColorARGBLabel);
		slidersGroup.addHorizontalGap(2);
		slidersGroup.addLabel("H");

		slidersGroup.addHorizontalGap(20);
		slidersGroup.addLabel("(");
		slidersGroup.addHorizontalGap(0);
		// Placeholder text only; refreshColorLabelsAndSamplePixel replaces it with the current
		// colorComponentNBits.
		colorComponentNBitsLabel = new JLabel("4");
		slidersGroup.addComponent(colorComponentNBitsLabel);
		slidersGroup.addLabel("bits in each color component)");

		penColorGroup.addComponent(slidersGroup);

		// A TransparentPanel paints its own background. A pen color with low alpha therefore shows
		// as translucent over the panel behind it, instead of being painted as a solid fill.
		samplePixel = new TransparentPanel();
		samplePixel.setPreferredSize(new RealDimension(30, 30));
		samplePixel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		penColorGroup.addHorizontalGap(15);
		penColorGroup.addComponent(samplePixel);
	}

	protected void initResolutionGroup() {
		resolutionGroup = new DynamicGroupLayoutPanel(false, true, "Resolutions");

		//----------------------------------------------------------------

		numberOfColumnsComboBox = getNewCenteredComboBox(getNumberOfColumnsIntegerArray());
		// Both grid combos run the same update because resizing needs both values. Each preview's
		// pixel screens get the current columns and lines, and then the test pixel pattern is
		// redrawn for the new grid.
		numberOfColumnsComboBox.addActionListener((ActionEvent actionEvent) -> {
			selectedImageViewerPanel.updatePixelScreensSize(getSelectedNumberOfColumns(), getSelectedNumberOfLines());
			selectedPlayableMediaViewerPanel.updatePixelScreensSize(getSelectedNumberOfColumns(), getSelectedNumberOfLines());
			updatePixelPattern();
			checkChanges();
		});

		numberOfLinesComboBox = getNewCenteredComboBox(getNumberOfLinesIntegerArray());
		numberOfLinesComboBox.addActionListener((ActionEvent actionEvent) -> {
			selectedImageViewerPanel.updatePixelScreensSize(getSelectedNumberOfColumns(), getSelectedNumberOfLines());
			selectedPlayableMediaViewerPanel.updatePixelScreensSize(getSelectedNumberOfColumns(), getSelectedNumberOfLines());
			updatePixelPattern();
			checkChanges();
		});

		resolutionGroup.addLabel("Pixel screens (Width x Height):");
		resolutionGroup.addComponent(numberOfColumnsComboBox);
		resolutionGroup.addHorizontalGap(5);
		resolutionGroup.addLabel("x");
		resolutionGroup.addHorizontalGap(5);
		resolutionGroup.addComponent(numberOfLinesComboBox);
		resolutionGroup.addHorizontalGap(5);
		resolutionGroup.addLabel("pixels");

		//----------------------------------------------------------------

		mediaWindowWidthComboBox = getNewCenteredComboBox(getWindowWidthIntegerArray());
		// Either window combo rebuilds the full size from both selections. It rescales both
		// previews against the fixed sample box dimensions, so the preview keeps the selected
		// window's proportions.
		mediaWindowWidthComboBox.addActionListener((ActionEvent actionEvent) -> {
			Dimension newDimension = new RealDimension(getSelectedMediaWindowWidth(), getSelectedMediaWindowHeight());
			selectedImageViewerPanel.updateSize(newDimension, SAMPLE_MEDIA_WIDTH_PIXELS, SAMPLE_MEDIA_HEIGHT_PIXELS);
			selectedPlayableMediaViewerPanel.updateSize(newDimension, SAMPLE_MEDIA_WIDTH_PIXELS, SAMPLE_MEDIA_HEIGHT_PIXELS);
			checkChanges();
		});

		mediaWindowHeightComboBox = getNewCenteredComboBox(getWindowHeightIntegerArray());
		mediaWindowHeightComboBox.addActionListener((ActionEvent actionEvent) -> {
			Dimension newDimension = new RealDimension(getSelectedMediaWindowWidth(), getSelectedMediaWindowHeight());
			selectedImageViewerPanel.updateSize(newDimension, SAMPLE_MEDIA_WIDTH_PIXELS, SAMPLE_MEDIA_HEIGHT_PIXELS);
			selectedPlayableMediaViewerPanel.updateSize(newDimension, SAMPLE_MEDIA_WIDTH_PIXELS, SAMPLE_MEDIA_HEIGHT_PIXELS);
			checkChanges();
		});

		resolutionGroup.gotoNextLine();
		resolutionGroup.addLabel("Media window (Width x Height):");
		resolutionGroup.addComponent(mediaWindowWidthComboBox);
		resolutionGroup.addHorizontalGap(5);
		resolutionGroup.addLabel("x");
		resolutionGroup.addHorizontalGap(5);
		resolutionGroup.addComponent(mediaWindowHeightComboBox);
		resolutionGroup.addHorizontalGap(5);
		resolutionGroup.addLabel("pixels");
	}

	/**
	 * Builds the image preview, toolbar, info labels, fade, brightness and test-pattern controls,
	 * and the path list. The list's mouse, key and drop handlers each change
	 * selectedImageFilePathIndex and then sync the selection, number label and preview. For the
	 * mouse and keys, this happens inside the preview's brightness fade.
	 */
	protected void initImagesGroup() {
		imagesGroup = new DynamicGroupLayoutPanel(false, true, "Images and test pixel patterns");

		selectedImageViewerPanel = new MediaPanel(null, SAMPLE_MEDIA_WIDTH_PIXELS, SAMPLE_MEDIA_HEIGHT_PIXELS, true, getBaseModule().getNColumns(), getBaseModule().getNLines(), null, false, null) {

			// Add and delete are disabled while the preview fades, so the list cannot change while
			// a transition is pending. checkImagesListSelectionChanges also includes isFading in
			// the same two buttons.
			@Override
			public void onFadingStatusChanged(boolean fading) {
				addImageButton.setEnabled(!fading);
				deleteImageButton.setEnabled(!fading);
			}
		};

		imagesGroup.addComponent(selectedImageViewerPanel);

		//----------------------------------------------------------------

		imagesGroup.gotoNextLine();

		//----------------------------------------------------------------

		imageToolbarGroup = new DynamicGroupLayoutPanel(false, true, false);

		addImageButton = getNewMediaButton("plus");
		addImageButton.setToolTipText("Add an image file");
		// checkChanges runs even when the chooser was cancelled. Focus moves to the list only when
		// a file was actually added.
		addImageButton.addActionListener((ActionEvent actionEvent) -> {
			if (addImageFilePath()) {
				setFocusOn(imageFilePathsList);
			}
			checkChanges();
		});

		deleteImageButton = getNewMediaButton("delete");
		deleteImageButton.setToolTipText("Delete the selected image file");
		deleteImageButton.addActionListener((ActionEvent actionEvent) -> {
			// The user must confirm first. When the last entry is removed, showSelectedImage has
			// nothing to show, so the preview is cleared here explicitly.
			int userChoice = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove the selected file from the list of defined images?", "Warning", JOptionPane.YES_NO_OPTION);
			if (userChoice == JOptionPane.YES_OPTION) {
				deleteImageFilePath();
                if (imageFilePathsListModel.isEmpty()) {
                    selectedImageViewerPanel.showBackgroundImageFile(null);
                }
				checkChanges();
				setFocusOn(imageFilePathsList);
			}
		});

		upImageButton = getNewMediaButton("up");
		upImageButton.setToolTipText("Move the selected image file upwards (lower index number)");
		// This button is enabled only when selectedImageFilePathIndex > 0, and the down button
		// only below the last index. The swap therefore never reads outside the list.
		upImageButton.addActionListener((ActionEvent actionEvent) -> {
			moveUpImageFilePath();
			checkChanges();
			setFocusOn(imageFilePathsList);
		});

		downImageButton = getNewMediaButton("down");
		downImageButton.setToolTipText("Move the selected image file downwards (higher index number)");
		downImageButton.addActionListener((ActionEvent actionEvent) -> {
			moveDownImageFilePath();
			checkChanges();
			setFocusOn(imageFilePathsList);
		});

		imageToolbarGroup.addComponent(addImageButton);
		imageToolbarGroup.addComponent(deleteImageButton);
		imageToolbarGroup.addHorizontalGap(20);
		imageToolbarGroup.addComponent(upImageButton);
		imageToolbarGroup.addComponent(downImageButton);
		imageToolbarGroup.addHorizontalGap(20);

		//----------------------------------------------------------------

		imageInfoGroup = new DynamicGroupLayoutPanel(false, true, false);

		imageNumberTextLabel = new JLabel("Number:");
		imageNumberTextLabel.setToolTipText("Index number assigned to the image file");
		imageInfoGroup.addComponent(imageNumberTextLabel);
		imageNumberLabel = new JLabel();
		imageInfoGroup.addComponent(imageNumberLabel);
		imageInfoGroup.addHorizontalGap(15);

		imageFormatTextLabel = new JLabel("Format:");
		imageFormatTextLabel.setToolTipText("File extension of the image file");
		imageInfoGroup.addComponent(imageFormatTextLabel);
		imageFileExtensionLabel = new JLabel();
		imageInfoGroup.addComponent(imageFileExtensionLabel);

		imageInfoGroup.gotoNextLine(5);

		//----------------------------------------------------------------

		numberOfPixelScreensTextLabel = new JLabel("No. of pixel screens:");
		numberOfPixelScreensTextLabel.setToolTipText("Number of pixel screens supported");
		imageInfoGroup.addComponent(numberOfPixelScreensTextLabel);

		// This combo holds no preview state. checkChanges only tints it when it differs from the
		// module's pixel screen count.
		numberOfPixelScreensComboBox = getNewComboBox(getIntegerArray(1, 16));
		numberOfPixelScreensComboBox.setToolTipText(numberOfPixelScreensTextLabel.getToolTipText());
		numberOfPixelScreensComboBox.addActionListener((ActionEvent actionEvent) -> {
			checkChanges();
		});

		imageInfoGroup.addComponent(numberOfPixelScreensComboBox);

		imageToolbarGroup.addComponent(imageInfoGroup);
		imagesGroup.addComponent(imageToolbarGroup);

		//----------------------------------------------------------------

		imagesGroup.gotoNextLine(5);

		//----------------------------------------------------------------

		imageResolutionTextLabel = new JLabel("Image resolution (Width x Height):");
		imagesGroup.addComponent(imageResolutionTextLabel);

		//----------------------------------------------------------------

		imageResolutionGroup = new DynamicGroupLayoutPanel(false, true, false);

		imageWidthLabel = new JLabel("0");
		imageHeightLabel = new JLabel("0");

		imageResolutionGroup.addComponent(imageWidthLabel);
		imageResolutionGroup.addLabel("x");
		imageResolutionGroup.addComponent(imageHeightLabel);
		imageResolutionGroup.addLabel("pixels");

		imagesGroup.addComponent(imageResolutionGroup);

		//----------------------------------------------------------------

		imagesGroup.gotoNextLine(5);

		//----------------------------------------------------------------

		fadePatternComboBox = getNewComboBox(MediaPanel.FadePatterns.values());
		fadePatternComboBox.setToolTipText("Fade pattern of images,  videos, and GIFs");
		// Setting the row count to the item count shows every pattern without scrolling. The
		// selected pattern goes straight to both previews; it is not part of the module settings,
		// so no checkChanges follows.
		fadePatternComboBox.setMaximumRowCount(fadePatternComboBox.getItemCount());
		fadePatternComboBox.addActionListener((ActionEvent actionEvent) -> {
			MediaPanel.FadePatterns selectedFadePattern = (MediaPanel.FadePatterns)fadePatternComboBox.getSelectedItem();
			selectedImageViewerPanel.setCurrentFadePattern(selectedFadePattern);
			selectedPlayableMediaViewerPanel.setCurrentFadePattern(selectedFadePattern);
		});
		imagesGroup.addComponent(fadePatternComboBox);

		//----------------------------------------------------------------

		imagesGroup.addHorizontalGap(15);

		brightnessTextLabel = new JLabel("Brightness:");
		brightnessTextLabel.setToolTipText("Brightness");
		imagesGroup.addComponent(brightnessTextLabel);
		imagesGroup.addHorizontalGap(5);

		brightnessSlider = new JSlider(SwingConstants.HORIZONTAL, 0, 100, 100);
		brightnessSlider.setToolTipText("Brightness level of images,  videos, and GIFs");
		// Brightness runs from 0 to 100 and goes to both previews through setBrightness, which
		// also updates the percent label. It is a preview-only setting and is never passed to
		// updateElementData.
		brightnessSlider.addChangeListener((ChangeEvent changeEvent) -> {
			setBrightness(brightnessSlider.getValue());
		});
		imagesGroup.addComponent(brightnessSlider, 110);
		imagesGroup.addHorizontalGap(5);

		brightnessLabel = new JLabel("0");
		imagesGroup.addComponent(brightnessLabel);
		imagesGroup.addHorizontalGap(0);
		brightnessPercentageTextLabel = new JLabel("%");
		imagesGroup.addComponent(brightnessPercentageTextLabel);

		//----------------------------------------------------------------

		imagesGroup.gotoNextLine(5);

		//----------------------------------------------------------------

		pixelPatternTextLabel = new JLabel("Test pixel pattern:");
		pixelPatternTextLabel.setToolTipText("Test pixel pattern");
		imagesGroup.addComponent(pixelPatternTextLabel);
		imagesGroup.addHorizontalGap(10);

		pixelPatternComboBox = getNewComboBox(MediaPanel.PixelPatterns.values());
		pixelPatternComboBox.setToolTipText(pixelPatternTextLabel.getToolTipText());
		pixelPatternComboBox.setMaximumRowCount(pixelPatternComboBox.getItemCount());
		// The pattern is redrawn first. With NONE_PATTERN the gradient box is unticked and
		// disabled, otherwise it is enabled. setSelected fires no action event, so unticking does
		// not run updatePixelPattern a second time.
		pixelPatternComboBox.addActionListener((ActionEvent actionEvent) -> {
			updatePixelPattern();
			boolean patternIsActive = (getSelectedPixelPattern() != MediaPanel.PixelPatterns.NONE_PATTERN);
			if (!patternIsActive) {
				gradientCheckBox.setSelected(false);
			}
			gradientCheckBox.setEnabled(patternIsActive);
			gradientTextLabel.setEnabled(patternIsActive);
		});
		imagesGroup.addComponent(pixelPatternComboBox);

		//----------------------------------------------------------------

		imagesGroup.addHorizontalGap(15);

		gradientCheckBox = new JCheckBox();
		gradientCheckBox.setToolTipText("Gradient in pixel pattern");
		gradientCheckBox.addActionListener((ActionEvent actionEvent) -> {
			updatePixelPattern();
		});

		imagesGroup.addComponent(gradientCheckBox);
		imagesGroup.addHorizontalGap(0);

		gradientTextLabel = new JLabel("Gradient");
		gradientTextLabel.setToolTipText(gradientCheckBox.getToolTipText());
		imagesGroup.addComponent(gradientTextLabel);

		//----------------------------------------------------------------

		imagesGroup.gotoNextLine(10);

		//----------------------------------------------------------------

		imageFilePathsListModel = new DefaultListModel<String>();
		imageFilePathsList = new JList<String>(imageFilePathsListModel);
		imageFilePathsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		imageFilePathsList.setVisibleRowCount(NUMBER_OF_VISIBLE_IMAGE_PATHS);
		// Only a release on a different row acts. The index update, number label, preview image
		// and checkChanges then run as the action of the preview's brightness fade. A click on the
		// current row, or on an empty list, does nothing.
		imageFilePathsList.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseReleased(MouseEvent evt) {
				if (!imageFilePathsListModel.isEmpty() && (selectedImageFilePathIndex != imageFilePathsList.getSelectedIndex())) {
					selectedImageViewerPanel.executeActionWithBrightnessFadeOutFadeIn(() -> {
						selectedImageFilePathIndex = imageFilePathsList.getSelectedIndex();
						imageNumberLabel.setText(String.valueOf(selectedImageFilePathIndex));
						selectedImageViewerPanel.showBackgroundImageFile(imageFilePathsList.getSelectedValue());
						checkChanges();
					});
				}
			}
		});
		// While the list has focus, Up and Down are bound to the custom actions below instead of
		// JList's own navigation. Key moves therefore go through the fade and the stored index,
		// just as mouse picks do.
		imageFilePathsList.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "scroll_up");
		imageFilePathsList.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "scroll_down");
		imageFilePathsList.getActionMap().put("scroll_up", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				// This stops at the first row. The index changes inside the fade action, and
				// showSelectedImage then syncs the selection, scroll position, label and preview
				// to it.
				if (selectedImageFilePathIndex > 0) {
					selectedImageViewerPanel.executeActionWithBrightnessFadeOutFadeIn(() -> {
						selectedImageFilePathIndex--;
						showSelectedImage();
						setFocusOn(imageFilePathsList);
					});
				}
			}
		});
		imageFilePathsList.getActionMap().put("scroll_down", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				// Mirror of scroll_up, bounded by the last row at getSize() - 1.
				if (selectedImageFilePathIndex < imageFilePathsListModel.getSize() - 1) {
					selectedImageViewerPanel.executeActionWithBrightnessFadeOutFadeIn(() -> {
						selectedImageFilePathIndex++;
						showSelectedImage();
						setFocusOn(imageFilePathsList);
					});
				}
			}
		});
		// Drops accept only the suffixes ImageIO can read, and are refused while the preview
		// fades. Each dropped file goes through addImageFilePath(File), so a path already listed
		// is selected rather than added again.
		imageFilePathsList.setDropTarget(new DropTargetStringsFiles(new FileNameExtensionFilter("Image files", ImageIO.getReaderFileSuffixes())) {

			@Override
			protected synchronized void processFile(File file, Point dropPosition) {
				addImageFilePath(file);
				setFocusOn(imageFilePathsList);
				checkChanges();
			}

			@Override
			protected synchronized boolean isDragAcceptable(File file, Point dropPosition) {
				return !selectedImageViewerPanel.isFading();
			}
		});
		// The row background shows each path's state. INVALID_COLOR means no file exists at the
		// path. CHANGED_COLOR means the path differs from the module's path at the same index, so
		// a reordered row shows as changed. Otherwise the normal colors apply. The isEmpty test
		// keeps get(index) from running against an empty model.
		imageFilePathsList.setCellRenderer(new DefaultListCellRenderer() {

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (!imageFilePathsListModel.isEmpty()) {
					if (!Files.exists(Paths.get(imageFilePathsListModel.get(index)))) {
						setBackground((isSelected) ? INVALID_COLOR.darker() : INVALID_COLOR);
					}
					else if (!imageFilePathsListModel.get(index).equals(getBaseModule().getImagePath(index))) {
						setBackground((isSelected) ? CHANGED_COLOR.darker() : CHANGED_COLOR);
					}
					else {
						setBackground((isSelected) ? SELECTED_ROW_COLOR : NON_CHANGED_COLOR);
					}
				}
				return c;
			}
		});
		imageFilePathsScrollPane = new JScrollPane(imageFilePathsList);
		imagesGroup.addComponent(imageFilePathsScrollPane, 350);

		//----------------------------------------------------------------
    }

	/**
	 * Builds the volume column, the playable preview, a toolbar with add, delete, move, clip, play
	 * and pause, the status and format labels, the resolution label, the start-stop range slider,
	 * the current-time slider and the list. Each list change also changes the preview's media
	 * panels, and checkPlayableMediaChanges then refreshes every control from the selected panel.
	 */
	protected void initPlayableMediaGroup() {
		playableMediaGroup = new DynamicGroupLayoutPanel(false, true, "Sounds, videos, and GIFs");

		screenAndVolumeGroup = new DynamicGroupLayoutPanel(false, true, false);

		volumeGroup = new DynamicGroupLayoutPanel(true, true, false);

		soundVolumeTextLabel = new JLabel("Volume");
		soundVolumeTextLabel.setToolTipText("Sound volume level");
		volumeGroup.addComponent(soundVolumeTextLabel);
		volumeGroup.gotoNextLine(0);

		// The slider is in percent and is divided by 100 before it reaches the panel, so 75
		// becomes 0.75. The number label follows the slider even when nothing is selected.
		soundVolumeSlider = new JSlider(SwingConstants.VERTICAL, 0, 100, 0);  //  From 0 to 1.0
		soundVolumeSlider.setToolTipText("Sound volume level");
		soundVolumeSlider.setPreferredSize(new RealDimension(20, 105));
		soundVolumeSlider.addChangeListener((ChangeEvent e) -> {
			if (selectedPlayableMediaPanel != null) {
				selectedPlayableMediaPanel.setSoundVolume((float)soundVolumeSlider.getValue() / 100.0f);
				checkChanges();
			}
			soundVolumeLabel.setText(String.valueOf(soundVolumeSlider.getValue()));
		});
		volumeGroup.addComponent(soundVolumeSlider);
		volumeGroup.gotoNextLine(5);

		soundVolumeLabel = new JLabel("0");
		volumeGroup.addComponent(soundVolumeLabel);
		volumeGroup.addHorizontalGap(0);
		soundPercentageTextLabel = new JLabel("%");
		volumeGroup.addComponent(soundPercentageTextLabel);
		volumeGroup.gotoNextLine(5);

		muteSoundCheckBox = new JCheckBox();
		// Mute goes straight to the selected panel. Without a selection the tick has no effect.
		muteSoundCheckBox.addActionListener((ActionEvent actionEvent) -> {
			if (selectedPlayableMediaPanel != null) {
				selectedPlayableMediaPanel.setMute(muteSoundCheckBox.isSelected());
			}
		});
		volumeGroup.addComponent(muteSoundCheckBox);
		volumeGroup.addHorizontalGap(0);

		soundMuteTextLabel = new JLabel("Mute");
		volumeGroup.addComponent(soundMuteTextLabel);

		screenAndVolumeGroup.addComponent(volumeGroup);

		// These overrides pass status and time callbacks on only for the selected panel. A panel
		// in the background therefore neither redraws the buttons nor moves the time slider.
		// Fading disables add and delete, as it does in the image list.
		selectedPlayableMediaViewerPanel = new MediaPanel(null, NO_PLAYABLE_MEDIA_SELECTED, SAMPLE_MEDIA_WIDTH_PIXELS, SAMPLE_MEDIA_HEIGHT_PIXELS, true, getBaseModule().getNColumns(), getBaseModule().getNLines(), null, false, null) {

			@Override
			public void onStatusChanged(PlayableMediaPanel playableMediaPanel, PlayableMediaStatus newStatus) {
				if (playableMediaPanel == ConfGuiMediaCenter.this.selectedPlayableMediaPanel) {
					super.onStatusChanged(playableMediaPanel, newStatus);
					ConfGuiMediaCenter.this.checkPlayableMediaChanges();
				}
			}

			@Override
			public void onCurrentTimeSecondsUpdate(PlayableMediaPanel playableMediaPanel, float newCurrentTimeSeconds) {
				if (playableMediaPanel == ConfGuiMediaCenter.this.selectedPlayableMediaPanel) {
					super.onCurrentTimeSecondsUpdate(playableMediaPanel, newCurrentTimeSeconds);
					ConfGuiMediaCenter.this.updateSelectedPlayableMediaGuiCurrentTime(newCurrentTimeSeconds);
				}
			}

			@Override
			public void onFadingStatusChanged(boolean fading) {
				addPlayableMediaButton.setEnabled(!fading);
				deletePlayableMediaButton.setEnabled(!fading);
			}
		};

		screenAndVolumeGroup.addComponent(selectedPlayableMediaViewerPanel);
		playableMediaGroup.addComponent(screenAndVolumeGroup);

		//----------------------------------------------------------------

		playableMediaGroup.gotoNextLine(15);

		//----------------------------------------------------------------

		playableMediaToolbarGroup = new DynamicGroupLayoutPanel(false, true, false);

		addPlayableMediaButton = getNewMediaButton("plus");
		addPlayableMediaButton.setToolTipText("Add a sound, video, or GIF file");
		addPlayableMediaButton.addActionListener((ActionEvent actionEvent) -> {
			if (addPlayableMediaFile()) {
				setFocusOn(playableMediaList);
			}
			checkChanges();
		});

		deletePlayableMediaButton = getNewMediaButton("delete");
		deletePlayableMediaButton.setToolTipText("Delete the selected sound, video, or GIF file");
		deletePlayableMediaButton.addActionListener((ActionEvent actionEvent) -> {
			int userChoice = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove the selected file from the list of defined sounds, videos, and GIFs?", "Warning", JOptionPane.YES_NO_OPTION);
			if (userChoice == JOptionPane.YES_OPTION) {
				deletePlayableMediaFile();
				checkChanges();
				setFocusOn(playableMediaList);
			}
		});

		upPlayableMediaButton = getNewMediaButton("up");
		upPlayableMediaButton.setToolTipText("Move the selected sound, video, or GIF file upwards (lower index number)");
		upPlayableMediaButton.addActionListener((ActionEvent actionEvent) -> {
			moveUpPlayableMediaFile();
			checkChanges();
			setFocusOn(playableMediaList);
		});

		downPlayableMediaButton = getNewMediaButton("down");
		downPlayableMediaButton.setToolTipText("Move the selected sound, video, or GIF file downwards (higher index number)");
		downPlayableMediaButton.addActionListener((ActionEvent actionEvent) -> {
			moveDownPlayableMediaFile();
			checkChanges();
			setFocusOn(playableMediaList);
		});

		playableMediaToolbarGroup.addComponent(addPlayableMediaButton);
		playableMediaToolbarGroup.addComponent(deletePlayableMediaButton);
		playableMediaToolbarGroup.addHorizontalGap(15);
		playableMediaToolbarGroup.addComponent(upPlayableMediaButton);
		playableMediaToolbarGroup.addComponent(downPlayableMediaButton);

		//----------------------------------------------------------------

		playableMediaNumberClipGroup = new DynamicGroupLayoutPanel(false, true, false);

		playableMediaNumberTextLabel = new JLabel("Number:");
		playableMediaNumberTextLabel.setToolTipText("Index number assigned to the sound, video, or GIF file");
		playableMediaNumberClipGroup.addComponent(playableMediaNumberTextLabel);
		playableMediaNumberLabel = new JLabel();
		playableMediaNumberLabel.setToolTipText(playableMediaNumberTextLabel.getToolTipText());
		playableMediaNumberClipGroup.addComponent(playableMediaNumberLabel);

		playableMediaNumberClipGroup.gotoNextLine(0);

		//----------------------------------------------------------------

		asSoundClipCheckBox = new JCheckBox();
		asSoundClipCheckBox.setToolTipText("If checked, the selected sound or video file will play as a sound-only clip (low latency, cannot be paused)");
		// In clip mode the range shows the full 0 to 100 and the time resets to 0. Otherwise the
		// panel's own start and stop fractions become percentages, so 0.25 becomes 25, and the
		// time goes back to its start. The range is set through updateRangeSliderValues so that
		// its listener does not overwrite the panel's stored times.
		asSoundClipCheckBox.addActionListener((ActionEvent actionEvent) -> {
			if (selectedPlayableMediaPanel != null) {
				if (asSoundClipCheckBox.isSelected()) {
					updateRangeSliderValues(0, 100);
					updateSelectedPlayableMediaGuiCurrentTime(0.0f);
				} else {
					updateRangeSliderValues(Math.round(100.0f * selectedPlayableMediaPanel.getStartTime()), 
											Math.round(100.0f * selectedPlayableMediaPanel.getStopTime()));
					updateSelectedPlayableMediaGuiCurrentTime(selectedPlayableMediaPanel.getStartTimeSeconds());
				}
				selectedPlayableMediaPanel.setPlayAsClip(asSoundClipCheckBox.isSelected());
				checkChanges();
			}
		});
		playableMediaNumberClipGroup.addComponent(asSoundClipCheckBox);
		playableMediaNumberClipGroup.addHorizontalGap(0);

		asSoundClipTextLabel = new JLabel("as clip");
		asSoundClipTextLabel.setToolTipText(asSoundClipCheckBox.getToolTipText());
		playableMediaNumberClipGroup.addComponent(asSoundClipTextLabel);

		playableMediaToolbarGroup.addComponent(playableMediaNumberClipGroup);
		playableMediaToolbarGroup.addHorizontalGap(10);

		//----------------------------------------------------------------

		playStopPlayableMediaButton = getNewMediaButton("play-media");
		playStopPlayableMediaButton.setToolTipText("Play the selected sound, video, or GIF file");
		// PLAYING or PAUSED stops the media; any other status starts it. Both calls go through the
		// preview with the selected panel. The icons flip later, when the status callback reaches
		// checkPlayableMediaChanges.
		playStopPlayableMediaButton.addActionListener((ActionEvent actionEvent) -> {
			if (selectedPlayableMediaPanel != null) {
				if ((selectedPlayableMediaPanel.getStatus() == PlayableMediaStatus.PLAYING) || (selectedPlayableMediaPanel.getStatus() == PlayableMediaStatus.PAUSED)) {
					selectedPlayableMediaViewerPanel.stopPlaying(selectedPlayableMediaPanel);
				} else {
					selectedPlayableMediaViewerPanel.startPlaying(selectedPlayableMediaPanel);
				}
			}
		});

		pauseResumePlayableMediaButton = getNewMediaButton("pause-media");
		pauseResumePlayableMediaButton.setToolTipText("Pause the selected sound, video, or GIF file");
		// A PAUSED panel resumes; any other status pauses. checkPlayableMediaChanges enables this
		// button only while the panel is PLAYING or PAUSED and not in clip mode.
		pauseResumePlayableMediaButton.addActionListener((ActionEvent actionEvent) -> {
			if (selectedPlayableMediaPanel != null) {
				if (selectedPlayableMediaPanel.getStatus() == PlayableMediaStatus.PAUSED) {
					selectedPlayableMediaViewerPanel.resumePlaying(selectedPlayableMediaPanel);
				} else {
					selectedPlayableMediaViewerPanel.pausePlaying(selectedPlayableMediaPanel);
				}
			}
		});

		playableMediaToolbarGroup.addComponent(playStopPlayableMediaButton);
		playableMediaToolbarGroup.addComponent(pauseResumePlayableMediaButton);
		playableMediaToolbarGroup.addHorizontalGap(10);

		//----------------------------------------------------------------

		playableMediaStatusFormatGroup = new DynamicGroupLayoutPanel(false, true, false);

		playerStatusTextLabel = new JLabel("Status:");
		playerStatusTextLabel.setToolTipText("Status of the playable media player");
		playableMediaStatusFormatGroup.addComponent(playerStatusTextLabel);
		playerStatusLabel = new JLabel("UNKNOWN");
		playerStatusLabel.setToolTipText(playerStatusTextLabel.getToolTipText());
		playableMediaStatusFormatGroup.addComponent(playerStatusLabel);

		playableMediaStatusFormatGroup.gotoNextLine(5);

		playableMediaFormatTextLabel = new JLabel("Format:");
		playableMediaFormatTextLabel.setToolTipText("File extension of the sound, video, or GIF file");
		playableMediaStatusFormatGroup.addComponent(playableMediaFormatTextLabel);
		playableMediaFileExtensionLabel = new JLabel();
		playableMediaFileExtensionLabel.setToolTipText(playableMediaFormatTextLabel.getToolTipText());
		playableMediaStatusFormatGroup.addComponent(playableMediaFileExtensionLabel);

		playableMediaToolbarGroup.addComponent(playableMediaStatusFormatGroup);
		playableMediaGroup.addComponent(playableMediaToolbarGroup);

		//----------------------------------------------------------------

		playableMediaGroup.gotoNextLine(10);

		//----------------------------------------------------------------

		videoGifResolutionGroup = new DynamicGroupLayoutPanel(false, true, false);

		videoGifResolutionTextLabel = new JLabel();
		videoGifResolutionGroup.addComponent(videoGifResolutionTextLabel);
		videoGifResolutionLabel = new JLabel();
		videoGifResolutionGroup.addComponent(videoGifResolutionLabel);

		playableMediaGroup.addComponent(videoGifResolutionGroup);

		//----------------------------------------------------------------

		audioOnlyLabel = new JLabel(" ");
		playableMediaGroup.addComponent(audioOnlyLabel);

		//----------------------------------------------------------------

		playableMediaGroup.gotoNextLine(10);

		//----------------------------------------------------------------

		playableMediaRangeSlider = new RangeSlider();
		playableMediaRangeSlider.setUpperValue(100);
		playableMediaRangeSlider.setToolTipText("Specify the start and stop times to play the sound, video, or GIF file");
		preventRangeSliderFromChangingSettings = false;
		// A user move stops playback, stores lower / 100 and upper / 100 as fractions, and shows
		// the matching seconds. For example, 25 and 75 on an 8.00 s file give 0.25 and 0.75, shown
		// as 2.00 and 6.00.
		playableMediaRangeSlider.addChangeListener((ChangeEvent changeEvent) -> {
			if (!preventRangeSliderFromChangingSettings && (selectedPlayableMediaPanel != null)) {
				selectedPlayableMediaPanel.stopPlaying();
				selectedPlayableMediaPanel.setStartTime((float)playableMediaRangeSlider.getValue() / 100.0f);
				selectedPlayableMediaPanel.setStopTime((float)playableMediaRangeSlider.getUpperValue() / 100.0f);
				playableMediaStartTimeLabel.setText(String.format("%.2f", (float)playableMediaRangeSlider.getValue() / 100.0f * selectedPlayableMediaPanel.getDuration()));
				playableMediaStopTimeLabel.setText(String.format("%.2f", (float)playableMediaRangeSlider.getUpperValue() / 100.0f * selectedPlayableMediaPanel.getDuration()));
				checkChanges();
			}
		});

		playableMediaGroup.addComponent(playableMediaRangeSlider, 300);

		//----------------------------------------------------------------

		playableMediaRangeTimeGroup = new DynamicGroupLayoutPanel(false, true, false);
		playableMediaStartTimeLabel = new JLabel("0.00");
		playableMediaStartTimeLabel.setToolTipText("Time in the sound, video, or GIF file (in seconds) where playing should start");
		playableMediaStopTimeLabel = new JLabel("0.00");
		playableMediaStopTimeLabel.setToolTipText("Time in the sound, video, or GIF file (in seconds) where playing should stop");
		playableMediaRangeTimeGroup.addComponent(playableMediaStartTimeLabel);
		playableMediaRangeTimeGroup.addLabel("/");
		playableMediaRangeTimeGroup.addComponent(playableMediaStopTimeLabel);
		playableMediaRangeTimeGroup.addHorizontalGap(3);
		playableMediaRangeTimeGroup.addLabel("s");
		playableMediaGroup.addComponent(playableMediaRangeTimeGroup);

		//----------------------------------------------------------------

		playableMediaGroup.gotoNextLine(10);

		//----------------------------------------------------------------

		playableMediaCurrentTimeSlider = new JSlider(SwingConstants.HORIZONTAL, 0, 100, 0);
		playableMediaCurrentTimeSlider.setToolTipText("Current play time (in seconds)");
		updatePlayableMediaCurrentTimeSlider = true;
		// A press freezes automatic thumb updates for the drag. A release seeks to thumb / 100 of
		// the file, and both steps are skipped in clip mode. Any exception from the seek is
		// ignored, and updates are turned back on either way.
		playableMediaCurrentTimeSlider.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent mouseClick) {
				if ((selectedPlayableMediaPanel != null) && !selectedPlayableMediaPanel.isPlayAsClip()) {
					updatePlayableMediaCurrentTimeSlider = false;
				}
			}

			@Override
			public void mouseReleased(MouseEvent mouseClick) {
				try {
					if ((selectedPlayableMediaPanel != null) && !selectedPlayableMediaPanel.isPlayAsClip()) {
						selectedPlayableMediaPanel.startPlayingFromTime((float)playableMediaCurrentTimeSlider.getValue() / 100.0f);
					}
				} catch(Exception e) {}
				updatePlayableMediaCurrentTimeSlider = true;
			}
		});

		// The time label follows the thumb in seconds, so 40 on a 12 s file shows 4.80.
		playableMediaCurrentTimeSlider.addChangeListener((ChangeEvent changeEvent) -> {
			if ((selectedPlayableMediaPanel != null) && !selectedPlayableMediaPanel.isPlayAsClip()) {
				playableMediaCurrentTimeLabel.setText(String.format("%.2f", (float)playableMediaCurrentTimeSlider.getValue() / 100.0f * selectedPlayableMediaPanel.getDuration()));
			}
		});

		playableMediaGroup.addComponent(playableMediaCurrentTimeSlider, 300);

		//----------------------------------------------------------------

		playableMediaCurrentTimeGroup = new DynamicGroupLayoutPanel(false, true, false);
		playableMediaCurrentTimeLabel = new JLabel("0.00");
		playableMediaCurrentTimeLabel.setToolTipText("Current play time (in seconds)");
		playableMediaDurationLabel = new JLabel("0.00");
		playableMediaDurationLabel.setToolTipText("Duration of the sound, video, or GIF file (in seconds)");
		playableMediaCurrentTimeGroup.addComponent(playableMediaCurrentTimeLabel);
		playableMediaCurrentTimeGroup.addLabel("/");
		playableMediaCurrentTimeGroup.addComponent(playableMediaDurationLabel);
		playableMediaCurrentTimeGroup.addHorizontalGap(3);
		playableMediaCurrentTimeGroup.addLabel("s");
		playableMediaGroup.addComponent(playableMediaCurrentTimeGroup);

		//----------------------------------------------------------------

		playableMediaGroup.gotoNextLine(15);

		//----------------------------------------------------------------

		playableMediaListModel = new DefaultListModel<PlayableMediaSettings>();
		playableMediaList = new JList<PlayableMediaSettings>(playableMediaListModel);
		playableMediaList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		playableMediaList.setVisibleRowCount(NUMBER_OF_VISIBLE_PLAYABLE_MEDIA_PATHS);
		// Before switching, the current panel is stopped and rewound to its start time. If that
		// outgoing panel is audio-only, the selection changes at once; otherwise it changes inside
		// the preview's brightness fade.
		playableMediaList.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseReleased(MouseEvent evt) {
				if (!playableMediaListModel.isEmpty() && (selectedPlayableMediaIndex != playableMediaList.getSelectedIndex())) {

					if (selectedPlayableMediaPanel != null) {
						selectedPlayableMediaPanel.stopPlaying();
						selectedPlayableMediaPanel.updateCurrentTimeSeconds(selectedPlayableMediaPanel.getStartTimeSeconds());
					}

					if ((selectedPlayableMediaPanel != null) && selectedPlayableMediaPanel.isAudioOnly()) {  //  ONLY AUDIO: NO VIEWER TO FADE OUT
						selectedPlayableMediaIndex = playableMediaList.getSelectedIndex();
						playableMediaNumberLabel.setText(String.valueOf(selectedPlayableMediaIndex));
						selectedPlayableMediaPanel = selectedPlayableMediaViewerPanel.selectPlayableMediaPanel(selectedPlayableMediaIndex);
						checkPlayableMediaChanges();
					}
					else {
						selectedPlayableMediaViewerPanel.executeActionWithBrightnessFadeOutFadeIn(() -> {
							selectedPlayableMediaIndex = playableMediaList.getSelectedIndex();
							playableMediaNumberLabel.setText(String.valueOf(selectedPlayableMediaIndex));
							selectedPlayableMediaPanel = selectedPlayableMediaViewerPanel.selectPlayableMediaPanel(selectedPlayableMediaIndex);
							checkPlayableMediaChanges();
						});
					}
				}
			}
		});
		playableMediaList.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "scroll_up");
		playableMediaList.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "scroll_down");
		playableMediaList.getActionMap().put("scroll_up", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				if (selectedPlayableMediaIndex > 0) {
					// The key actions test the target panel at the neighbouring index. They fade
					// only when that panel is visual, and then let updateSelectedPlayableMedia
					// sync the list, label and selected panel.
					if (selectedPlayableMediaViewerPanel.getPlayableMediaPanel(selectedPlayableMediaIndex - 1).isAudioOnly()) {  //  ONLY AUDIO: NO VIEWER TO FADE OUT
						selectedPlayableMediaIndex--;
						updateSelectedPlayableMedia();
						setFocusOn(playableMediaList);
					}
					else {
						selectedPlayableMediaViewerPanel.executeActionWithBrightnessFadeOutFadeIn(() -> {
							selectedPlayableMediaIndex--;
							updateSelectedPlayableMedia();
							setFocusOn(playableMediaList);
						});
					}
				}
			}
		});
		playableMediaList.getActionMap().put("scroll_down", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				if (selectedPlayableMediaIndex < playableMediaListModel.getSize() - 1) {
					if (selectedPlayableMediaViewerPanel.getPlayableMediaPanel(selectedPlayableMediaIndex + 1).isAudioOnly()) {  //  ONLY AUDIO: NO VIEWER TO FADE OUT
						selectedPlayableMediaIndex++;
						updateSelectedPlayableMedia();
						setFocusOn(playableMediaList);
					}
					else {
						selectedPlayableMediaViewerPanel.executeActionWithBrightnessFadeOutFadeIn(() -> {
							selectedPlayableMediaIndex++;
							updateSelectedPlayableMedia();
							setFocusOn(playableMediaList);
						});
					}
				}
			}
		});
		// The drop rules match the image list, but use PLAYABLE_MEDIA_FILE_EXTENSIONS.
		// addPlayableMediaFile(File) adds the entry to the list model and to the preview together.
		playableMediaList.setDropTarget(new DropTargetStringsFiles(new FileNameExtensionFilter("Sound, video, and GIF files", PLAYABLE_MEDIA_FILE_EXTENSIONS)) {

			@Override
			protected synchronized void processFile(File file, Point dropPosition) {
				addPlayableMediaFile(file);
				setFocusOn(playableMediaList);
				checkChanges();
			}

			@Override
			protected synchronized boolean isDragAcceptable(File file, Point dropPosition) {
				return !selectedPlayableMediaViewerPanel.isFading();
			}
		});
		// Each row's settings are compared by equals with the module's settings at the same index,
		// and the path is checked on disk first. The colors follow the same scheme as the image
		// list. Rows display through the settings object's toString, as DefaultListCellRenderer
		// does for non-icon values.
		playableMediaList.setCellRenderer(new DefaultListCellRenderer() {

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (!playableMediaListModel.isEmpty()) {
					if (!Files.exists(Paths.get(playableMediaListModel.get(index).getFilePathName()))) {
						setBackground((isSelected) ? INVALID_COLOR.darker() : INVALID_COLOR);
					}
					else if (!playableMediaListModel.get(index).equals(getBaseModule().getPlayableMediaSettings(index))) {
						setBackground((isSelected) ? CHANGED_COLOR.darker() : CHANGED_COLOR);
					}
					else {
						setBackground((isSelected) ? SELECTED_ROW_COLOR : NON_CHANGED_COLOR);
					}
				}
				return c;
			}
		});
		playableMediaScrollPane = new JScrollPane(playableMediaList);
		playableMediaGroup.addComponent(playableMediaScrollPane, 410);

		//----------------------------------------------------------------
	}

	@Override
	public void setVisible(boolean becomeVisible) {
		if (!becomeVisible) {
			// Hiding the window removes every media panel from the playable preview. updateGui
			// rebuilds them from the module's settings.
			selectedPlayableMediaViewerPanel.deleteAllPlayableMediaPanels();
		}
		super.setVisible(becomeVisible);
	}

	@Override
	protected void selectedNumberOfBitsHasChanged(int newSelectedNBits) {
		super.selectedNumberOfBitsHasChanged(newSelectedNBits);
		// For example, a log2floor of 5, as for 32 bits, gives 1 << 3 = 8 bits and a maximum of
		// 255. A log2floor of 4, as for 16 bits, gives 4 bits and 15. The refresh then rescales
		// the sliders to the new maximum.
		colorComponentNBits = (1 << (Globals.log2floor(newSelectedNBits) - 2));
		maxColorComponentValue = (1 << colorComponentNBits) - 1;
		refreshColorLabelsAndSamplePixel();
	}

	/**
	 * Recomputes the labels, swatch, ARGB text and test pattern from the slider values. When the
	 * sliders' maximum no longer matches maxColorComponentValue, it first rescales them.
	 */
	public void refreshColorLabelsAndSamplePixel() {
		// The values are read before setMaximum, which clamps them when the range shrinks. Scaling
		// therefore uses the values the user actually had.
		int alpha = alphaSlider.getValue();
		int red   = redSlider.getValue();
		int green = greenSlider.getValue();
		int blue  = blueSlider.getValue();

		//----------------------------------------------------------------

		int oldMaxColorComponentValue = alphaSlider.getMaximum();
		// The oldMax > 0 test keeps the ratio from dividing by zero. Going from 15 to 255 the
		// ratio is 17, so 8 becomes 136. Going from 255 to 15, 128 becomes 7, since 7.53 is
		// truncated. Each setter fires a slider listener that re-enters this method; the nested
		// calls skip this branch because alphaSlider's maximum, which is tested here, is updated
		// first.
		if ((oldMaxColorComponentValue > 0) && (oldMaxColorComponentValue != maxColorComponentValue)) {

			alphaSlider.setMaximum(maxColorComponentValue);
			redSlider.setMaximum(maxColorComponentValue);
			greenSlider.setMaximum(maxColorComponentValue);
			blueSlider.setMaximum(maxColorComponentValue);

			float scaleRatio = (float)maxColorComponentValue / (float)oldMaxColorComponentValue;

			alpha = (int)((float)alpha * scaleRatio);
			red = (int)((float)red * scaleRatio);
			green = (int)((float)green * scaleRatio);
			blue = (int)((float)blue * scaleRatio);

			alphaSlider.setValue(alpha);
			redSlider.setValue(red);
			greenSlider.setValue(green);
			blueSlider.setValue(blue);
		}

		//----------------------------------------------------------------

		String componentHexDigits = String.valueOf(getRequiredHexadecimalDigits(colorComponentNBits));
		// Each label shows the value as zero-padded hex followed by a literal H, plus an integer
		// percentage of the maximum: alpha 7 out of 15 gives 700 / 15 = 46%. The alpha label is
		// tinted black at that alpha; the color labels use full alpha with only their own channel.
		alphaLabel.setText("Alpha = " + String.format("%1$0" + componentHexDigits + "XH", alpha) + "   " + "(" + (100 * alpha / maxColorComponentValue) + "%)");
		alphaLabel.setForeground(get32sRGBColorObject(alpha, 0, 0, 0));
		redLabel.setText("Red = " + String.format("%1$0" + componentHexDigits + "XH", red) + "   " + "(" + (100 * red / maxColorComponentValue) + "%)");
		redLabel.setForeground(get32sRGBColorObject(maxColorComponentValue, red, 0, 0));
		greenLabel.setText("Green = " + String.format("%1$0" + componentHexDigits + "XH", green) + "   " + "(" + (100 * green / maxColorComponentValue) + "%)");
		greenLabel.setForeground(get32sRGBColorObject(maxColorComponentValue, 0, green, 0));
		blueLabel.setText("Blue = " + String.format("%1$0" + componentHexDigits + "XH", blue) + "   " + "(" + (100 * blue / maxColorComponentValue) + "%)");
		blueLabel.setForeground(get32sRGBColorObject(maxColorComponentValue, 0, 0, blue));
		samplePixel.setBackground(get32sRGBColorObject(alpha, red, green, blue));

		//----------------------------------------------------------------

		String componentBitsAndHexDigits = String.valueOf(colorComponentNBits);
		// The packed word has 4 × n bits, which is n hex digits, so the pad width equals
		// colorComponentNBits: 4 digits for 4-bit components, 8 for 8-bit. With 8-bit components a
		// high alpha makes the int negative, but %X still prints it as eight unsigned digits.
		penColorARGBLabel.setText(String.format("%1$0" + componentBitsAndHexDigits + "X", getARGB(alpha, red, green, blue)));
		colorComponentNBitsLabel.setText(componentBitsAndHexDigits);

		//----------------------------------------------------------------

		updatePixelPattern();
	}

	/**
	 * Packs the four components, each masked to n bits, with alpha in the highest field. With n =
	 * 4, alpha 15, red 15, green 0 and blue 0 give 0xFF00. The mask stops an oversized value from
	 * spilling into the next field.
	 */
	public int getARGB(int alpha, int red, int green, int blue) {
		return (((alpha & maxColorComponentValue) << (3 * colorComponentNBits)) |
				((red   & maxColorComponentValue) << (2 * colorComponentNBits)) |
				((green & maxColorComponentValue) << (    colorComponentNBits)) |
				( blue  & maxColorComponentValue));
	}

	/**
	 * Uses the same order, but converts each component with
	 * ModuleMediaCenter.get8BitColorComponent at the current bit width and places it in a fixed
	 * 8-bit lane: alpha at 24, red at 16, green at 8, blue at 0. drawPixelPattern takes this int.
	 */
	public int get32sRGBColor(int alpha, int red, int green, int blue) {
		return (ModuleMediaCenter.get8BitColorComponent(alpha, colorComponentNBits) << 24) | (ModuleMediaCenter.get8BitColorComponent(red, colorComponentNBits) << 16) |
			   (ModuleMediaCenter.get8BitColorComponent(green, colorComponentNBits) << 8) | (ModuleMediaCenter.get8BitColorComponent(blue, colorComponentNBits));
	}

	public Color get32sRGBColorObject(int alpha, int red, int green, int blue) {
		// The same converted components are passed in the order red, green, blue, alpha, as the
		// four-int Color constructor expects. That constructor throws when any value falls outside
		// 0 to 255.
		return new Color(ModuleMediaCenter.get8BitColorComponent(red, colorComponentNBits), ModuleMediaCenter.get8BitColorComponent(green, colorComponentNBits),
						 ModuleMediaCenter.get8BitColorComponent(blue, colorComponentNBits), ModuleMediaCenter.get8BitColorComponent(alpha, colorComponentNBits));
	}

	public void setBrightness(int newBrightness) {
		// Both previews share one brightness, so images and playable media change together.
		selectedImageViewerPanel.setCurrentBrightness(newBrightness);
		selectedPlayableMediaViewerPanel.setCurrentBrightness(newBrightness);
		brightnessLabel.setText(String.valueOf(newBrightness));
	}

	public void updatePixelPattern() {
		// Redraws the test pattern on both previews with the current slider color in 32-bit form
		// and the gradient flag. It runs after any change to color, grid size, pattern or
		// gradient.
		var pixelColor = get32sRGBColor(alphaSlider.getValue(), redSlider.getValue(), greenSlider.getValue(), blueSlider.getValue());

		selectedImageViewerPanel.drawPixelPattern(0, getSelectedPixelPattern(), gradientCheckBox.isSelected(), pixelColor);
		selectedPlayableMediaViewerPanel.drawPixelPattern(0, getSelectedPixelPattern(), gradientCheckBox.isSelected(), pixelColor);
	}

	public JButton getNewMediaButton(String buttonPrefix) {
		JButton button = new JButton();
		button.setMargin(new Insets(0, 0, 0, 0));
		// The icon name is the prefix plus "-24.png", so "plus" loads plus-24.png. Zero margins
		// keep the button tight around its icon; checkPlayableMediaChanges later swaps icons using
		// the same naming.
		button.setIcon(applicationGui.getImageIcon(buttonPrefix + "-24.png"));
		return button;
	}

	/**
	 * The chooser starts in the last image folder, then in the last media folder, then in the
	 * circuit file directory. It returns true only when a file was chosen.
	 */
	public boolean addImageFilePath() {
		final FileNameExtensionFilter imageFilter = new FileNameExtensionFilter("Image files", ImageIO.getReaderFileSuffixes());
		File file;
		if (selectedImageDirectoryPath != null) {
			file = selectFilteredFile(selectedImageDirectoryPath, FileSelectionModes.OPEN_FILE, imageFilter);
		}
		else if (selectedPlayableMediaDirectoryPath != null) {
			file = selectFilteredFile(selectedPlayableMediaDirectoryPath, FileSelectionModes.OPEN_FILE, imageFilter);
		}
		else {
			file = selectFilteredFile(applicationGui.getCircuitFileDirectory(), FileSelectionModes.OPEN_FILE, imageFilter);
		}
		if (file != null) {
			addImageFilePath(file);
			return true;
		}
		return false;
	}

	/**
	 * The absolute path is the list entry, and indexOf finds an existing copy so it is selected
	 * instead of added twice. A new path is appended and selected. The file's parent becomes the
	 * chooser's next starting folder.
	 */
	public void addImageFilePath(File file) {
		String pathname = file.getAbsolutePath();
		selectedImageDirectoryPath = file.getParent();
		selectedImageFilePathIndex = imageFilePathsListModel.indexOf(pathname);
		if (selectedImageFilePathIndex == -1) {
			imageFilePathsListModel.addElement(pathname);
			selectedImageFilePathIndex = imageFilePathsListModel.getSize() - 1;
		}
		showSelectedImage();
	}

	/**
	 * Removes the selected entry. If it was the last row, the index steps back: [a, b, c] at 2
	 * becomes [a, b] at 1. Removing the only entry leaves the index at -1 with nothing shown.
	 */
	public void deleteImageFilePath() {
		if (imageFilePathsListModel.getSize() > 0) {
			imageFilePathsListModel.remove(selectedImageFilePathIndex);
			if (selectedImageFilePathIndex > imageFilePathsListModel.getSize() - 1) {
				selectedImageFilePathIndex--;
			}
			if (imageFilePathsListModel.getSize() > 0) {
				showSelectedImage();
			}
		}
	}

	/**
	 * Swaps the entry with its predecessor: [a, b, c] at 2 becomes [a, c, b] at 1. The same file
	 * stays selected, so the preview is not reloaded; only the selection and number label move.
	 * Requires an index above 0.
	 */
	public void moveUpImageFilePath() {
		String upperPathname = imageFilePathsListModel.get(selectedImageFilePathIndex - 1);
		imageFilePathsListModel.set(selectedImageFilePathIndex - 1, imageFilePathsListModel.get(selectedImageFilePathIndex) );
		imageFilePathsListModel.set(selectedImageFilePathIndex, upperPathname);
		selectedImageFilePathIndex--;
		imageFilePathsList.setSelectedIndex(selectedImageFilePathIndex);
		imageNumberLabel.setText(String.valueOf(selectedImageFilePathIndex));
	}

	/**
	 * Mirror of moveUpImageFilePath. Requires an index below getSize() - 1: [a, b, c] at 0 becomes
	 * [b, a, c] at 1.
	 */
	public void moveDownImageFilePath() {
		String lowerPathname = imageFilePathsListModel.get(selectedImageFilePathIndex + 1);
		imageFilePathsListModel.set(selectedImageFilePathIndex + 1, imageFilePathsListModel.get(selectedImageFilePathIndex) );
		imageFilePathsListModel.set(selectedImageFilePathIndex, lowerPathname);
		selectedImageFilePathIndex++;
		imageFilePathsList.setSelectedIndex(selectedImageFilePathIndex);
		imageNumberLabel.setText(String.valueOf(selectedImageFilePathIndex));
	}

	/**
	 * Pushes selectedImageFilePathIndex into the JList selection, scroll position, number label
	 * and preview, then calls checkChanges. With an empty list it does nothing.
	 */
	public void showSelectedImage() {
		if (imageFilePathsListModel.getSize() > 0) {
			imageFilePathsList.setSelectedIndex(selectedImageFilePathIndex);
			imageFilePathsList.ensureIndexIsVisible(selectedImageFilePathIndex);
			imageNumberLabel.setText(String.valueOf(selectedImageFilePathIndex));
			selectedImageViewerPanel.showBackgroundImageFile(imageFilePathsList.getSelectedValue());
			checkChanges();
		}
	}

	/**
	 * The playable counterpart of showSelectedImage. It also makes the preview select the panel at
	 * that index and stores it in selectedPlayableMediaPanel, then refreshes only the playable
	 * section.
	 */
	public void updateSelectedPlayableMedia() {
		if (playableMediaListModel.getSize() > 0) {
			playableMediaList.setSelectedIndex(selectedPlayableMediaIndex);
			playableMediaList.ensureIndexIsVisible(selectedPlayableMediaIndex);
			playableMediaNumberLabel.setText(String.valueOf(selectedPlayableMediaIndex));
			selectedPlayableMediaPanel = selectedPlayableMediaViewerPanel.selectPlayableMediaPanel(selectedPlayableMediaIndex);
			checkPlayableMediaChanges();
		}
	}

	/**
	 * Same fallback as addImageFilePath, but the media folder comes first and the image folder
	 * second.
	 */
	public boolean addPlayableMediaFile() {
		final FileNameExtensionFilter imageFilter = new FileNameExtensionFilter("Sound, video, and GIF files", PLAYABLE_MEDIA_FILE_EXTENSIONS);
		File file;
		if (selectedPlayableMediaDirectoryPath != null) {
			file = selectFilteredFile(selectedPlayableMediaDirectoryPath, FileSelectionModes.OPEN_FILE, imageFilter);
		}
		else if (selectedImageDirectoryPath != null) {
			file = selectFilteredFile(selectedImageDirectoryPath, FileSelectionModes.OPEN_FILE, imageFilter);
		}
		else {
			file = selectFilteredFile(applicationGui.getCircuitFileDirectory(), FileSelectionModes.OPEN_FILE, imageFilter);
		}
		if (file != null) {
			addPlayableMediaFile(file);
			return true;
		}
		return false;
	}

	/**
	 * A path already in the list is only selected. A new entry's settings object is added to the
	 * preview and then to the list model, so both gain it at the same last index before it is
	 * selected.
	 */
	public void addPlayableMediaFile(File file) {
		String pathname = file.getAbsolutePath();
		selectedPlayableMediaDirectoryPath = file.getParent();

		for (int i = 0; i < playableMediaListModel.getSize(); i++) {
			if (pathname.equals(playableMediaListModel.getElementAt(i).getFilePathName())) {  //  The file name already exists: do not add
				selectedPlayableMediaIndex = i;
				updateSelectedPlayableMedia();
				return;
			}
		}

		PlayableMediaSettings newPlayableMediaSettings = new PlayableMediaSettings(pathname);
		selectedPlayableMediaViewerPanel.addPlayableMediaPanel(newPlayableMediaSettings, true);  //  Add the new playable media info
		playableMediaListModel.addElement(newPlayableMediaSettings);
		selectedPlayableMediaIndex = playableMediaListModel.getSize() - 1;
		updateSelectedPlayableMedia();
	}

	public void deletePlayableMediaFile() {
		if (playableMediaListModel.getSize() > 0) {
			// The preview panel and the list entry at the same index are removed together to keep
			// the two aligned. The index then steps back when the last row was removed, as for
			// images.
			selectedPlayableMediaViewerPanel.deletePlayableMediaPanel(selectedPlayableMediaIndex);
			playableMediaListModel.remove(selectedPlayableMediaIndex);
			if (selectedPlayableMediaIndex > playableMediaListModel.getSize() - 1) {
				selectedPlayableMediaIndex--;
			}
			if (playableMediaListModel.getSize() > 0) {
				updateSelectedPlayableMedia();
			}
		}
	}

	public void moveUpPlayableMediaFile() {
		PlayableMediaSettings upperPlayableMediaPlayer = playableMediaListModel.get(selectedPlayableMediaIndex - 1);
		playableMediaListModel.set(selectedPlayableMediaIndex - 1, playableMediaListModel.get(selectedPlayableMediaIndex) );
		playableMediaListModel.set(selectedPlayableMediaIndex, upperPlayableMediaPlayer);
		// The list entries and preview panels are swapped at the same pair of indices, so their
		// order stays matched.
		selectedPlayableMediaViewerPanel.swapPlayableMediaPanelIndices(selectedPlayableMediaIndex - 1, selectedPlayableMediaIndex);
		selectedPlayableMediaIndex--;
		playableMediaList.setSelectedIndex(selectedPlayableMediaIndex);
		playableMediaNumberLabel.setText(String.valueOf(selectedPlayableMediaIndex));
	}

	public void moveDownPlayableMediaFile() {
		PlayableMediaSettings lowerPathname = playableMediaListModel.get(selectedPlayableMediaIndex + 1);
		playableMediaListModel.set(selectedPlayableMediaIndex + 1, playableMediaListModel.get(selectedPlayableMediaIndex) );
		playableMediaListModel.set(selectedPlayableMediaIndex, lowerPathname);
		selectedPlayableMediaViewerPanel.swapPlayableMediaPanelIndices(selectedPlayableMediaIndex + 1, selectedPlayableMediaIndex);
		selectedPlayableMediaIndex++;
		playableMediaList.setSelectedIndex(selectedPlayableMediaIndex);
		playableMediaNumberLabel.setText(String.valueOf(selectedPlayableMediaIndex));
	}

	/**
	 * Loads the module's state into the controls. The combo boxes are set first, and their
	 * listeners resize the previews. Both lists are then rebuilt from scratch, the first entry is
	 * selected, and its folder becomes the chooser's starting point. The test pattern is reset,
	 * and super runs last.
	 */
	@Override
	public void updateGui() {
		//----------------------------------------------------------------------------------
		// Update elements and information from the module:
		//----------------------------------------------------------------------------------
		ModuleMediaCenter module = getBaseModule();
		numberOfPixelScreensComboBox.setSelectedItem(module.getAddressableData().getNumberOfPixelScreens());
		numberOfColumnsComboBox.setSelectedItem(module.getNColumns());
		numberOfLinesComboBox.setSelectedItem(module.getNLines());
		mediaWindowWidthComboBox.setSelectedItem(module.getWindowScreenWidth());
		mediaWindowHeightComboBox.setSelectedItem(module.getWindowScreenHeight());
		// The first refresh moves the sliders to the new maximum before the module values are
		// applied. A stored value above the old maximum would otherwise be clamped by the slider.
		colorComponentNBits = (1 << (Globals.log2floor(module.getElementNBits()) - 2));
		maxColorComponentValue = (1 << colorComponentNBits) - 1;
		refreshColorLabelsAndSamplePixel();	//  Act as if a change of bit size has occurred
		alphaSlider.setValue(module.getPenAlphaComponent());
		redSlider.setValue(module.getPenRedComponent());
		greenSlider.setValue(module.getPenGreenComponent());
		blueSlider.setValue(module.getPenBlueComponent());
		refreshColorLabelsAndSamplePixel();	//  Update labels and sample pixel (after values are updated)

		//------------------------------------------------------------------
		// Update image panel and image list
		//------------------------------------------------------------------
		selectedImageViewerPanel.updateSize(new RealDimension(getSelectedMediaWindowWidth(), getSelectedMediaWindowHeight()), SAMPLE_MEDIA_WIDTH_PIXELS, SAMPLE_MEDIA_HEIGHT_PIXELS);

		// Reset before reloading. A null array means no images, which leaves the index at -1 and
		// the preview cleared.
		selectedImageFilePathIndex = -1;
		selectedImageDirectoryPath = null;
		imageFilePathsListModel.clear();
		String[] imageFilePathsArray = module.getImageFilePaths();
		if (imageFilePathsArray != null) {
			selectedImageFilePathIndex = 0;
			for (int i = 0; i < imageFilePathsArray.length; i++) {
				imageFilePathsListModel.addElement(imageFilePathsArray[i]);
			}
			// The chooser folder is taken from the first path. A bare file name has no parent, so
			// the folder stays null and the chooser falls back.
			Path imagePath = Paths.get(imageFilePathsArray[selectedImageFilePathIndex]);
			if (imagePath != null) {					//  Retrieve the directory of the image
				Path imageDirectory = imagePath.getParent();
				if (imageDirectory != null) {
					selectedImageDirectoryPath = imagePath.getParent().toString();
				}
			}
			showSelectedImage();
		}
		else {
			selectedImageViewerPanel.showBackgroundImageFile(null);
		}

		// The test pattern is not stored in the module, so each load starts with no pattern and
		// the gradient unticked.
		pixelPatternComboBox.setSelectedItem(MediaPanel.PixelPatterns.NONE_PATTERN);
		gradientCheckBox.setSelected(false);

		//------------------------------------------------------------------
		// Update playable media panel and playable media list:
		//------------------------------------------------------------------
		selectedPlayableMediaViewerPanel.updateSize(new RealDimension(getSelectedMediaWindowWidth(), getSelectedMediaWindowHeight()), SAMPLE_MEDIA_WIDTH_PIXELS, SAMPLE_MEDIA_HEIGHT_PIXELS);

		selectedPlayableMediaIndex = -1;
		selectedPlayableMediaDirectoryPath = null;
		playableMediaListModel.clear();
		// The preview's panels are cleared together with the model, so refilling them in the same
		// loop gives matching indices.
		selectedPlayableMediaViewerPanel.deleteAllPlayableMediaPanels();

		PlayableMediaSettings[] playableMediaSettingsArray = module.getDeepCopyOfPlayableMediaSettingsArray();
		if (playableMediaSettingsArray != null) {
			selectedPlayableMediaIndex = 0;
			for (int i = 0; i < playableMediaSettingsArray.length; i++) {
				playableMediaListModel.addElement(playableMediaSettingsArray[i]);
				selectedPlayableMediaViewerPanel.addPlayableMediaPanel(playableMediaSettingsArray[i], true);  //  Add the new playable media info
			}
			Path playableMediaPath = Paths.get(playableMediaSettingsArray[selectedPlayableMediaIndex].getFilePathName());
			if (playableMediaPath != null) {					//  Retrieve the directory of the playable media file
				Path playableMediaDirectory = playableMediaPath.getParent();
				if (playableMediaDirectory != null) {
					selectedPlayableMediaDirectoryPath = playableMediaPath.getParent().toString();
				}
			}
			updateSelectedPlayableMedia();
		}

		//------------------------------------------------------------------

		super.updateGui();
	}

	/**
	 * Reads every control and passes it to the module. An empty list becomes a null array, which
	 * the change checks treat as zero entries. The pen color is packed with getARGB.
	 */
	@Override
	protected boolean updateElementData() {
		//------------------------------------------------------------------
		// Update the module by the elements of the GUI:
		//------------------------------------------------------------------
		int nColumns = getSelectedNumberOfColumns();
		int nLines = getSelectedNumberOfLines();
		int wScreenWidth = getSelectedMediaWindowWidth();
		int wScreenHeight = getSelectedMediaWindowHeight();

		//------------------------------------------------------------------

		String[] imageFilePathsListModelasStringArray = null;
		if (!imageFilePathsListModel.isEmpty()) {
			Object[] imageFilePathsListModelasObjectArray = imageFilePathsListModel.toArray();
			// Arrays.asList(...).toArray(new String[n]) turns the model's Object[] into a typed
			// array. Because the given array has exactly the right size, it is filled and
			// returned.
			imageFilePathsListModelasStringArray = Arrays.asList(imageFilePathsListModelasObjectArray).toArray(new String[imageFilePathsListModelasObjectArray.length]);
		}

		PlayableMediaSettings[] playableMediaSettingsArray = null;
		if (!playableMediaListModel.isEmpty()) {
			Object[] playableMediaListModelObjectArray = playableMediaListModel.toArray();
			playableMediaSettingsArray = Arrays.asList(playableMediaListModelObjectArray).toArray(new PlayableMediaSettings[playableMediaListModelObjectArray.length]);
		}

		getBaseModule().updateConfigData(getSelectedNumberOfPixelScreens(), getSelectedNumberOfBits(), nColumns, nLines, wScreenWidth, wScreenHeight,
										 getARGB(alphaSlider.getValue(), redSlider.getValue(), greenSlider.getValue(), blueSlider.getValue()),
										 imageFilePathsListModelasStringArray,
										 playableMediaSettingsArray);

		//------------------------------------------------------------------

		return super.updateElementData();
	}

	public int getSelectedNumberOfPixelScreens() {
		return (int)numberOfPixelScreensComboBox.getSelectedItem();
	}

	public int getSelectedNumberOfColumns() {
		return (int)numberOfColumnsComboBox.getSelectedItem();
	}

	public int getSelectedNumberOfLines() {
		return (int)numberOfLinesComboBox.getSelectedItem();
	}

	/**
	 * For example, 64 columns × 32 lines gives 2048 pixels. The largest choice, 2048 × 1024 =
	 * 2,097,152, fits in an int.
	 */
	public int getCurrentResolution() {
		return getSelectedNumberOfColumns() * getSelectedNumberOfLines();
	}

	public int getSelectedMediaWindowWidth() {
		return (int)mediaWindowWidthComboBox.getSelectedItem();
	}

	public int getSelectedMediaWindowHeight() {
		return (int)mediaWindowHeightComboBox.getSelectedItem();
	}

	public MediaPanel.PixelPatterns getSelectedPixelPattern() {
		return (MediaPanel.PixelPatterns)pixelPatternComboBox.getSelectedItem();
	}

	/**
	 * Refreshes the image toolbar and labels. With an empty list the index is -1, so up is
	 * disabled (-1 > 0 is false) and so is down (-1 < -1 is false). The repaint lets the renderer
	 * recolor each row.
	 */
	protected void checkImagesListSelectionChanges() {
		boolean atLeastOneImageDefined = (imageFilePathsListModel.getSize() > 0);

		addImageButton.setEnabled((imageFilePathsListModel.getSize() < MAX_NUMBER_OF_IMAGE_PATHS) && !selectedImageViewerPanel.isFading());
		deleteImageButton.setEnabled(atLeastOneImageDefined && !selectedImageViewerPanel.isFading());
		upImageButton.setEnabled(selectedImageFilePathIndex > 0);
		downImageButton.setEnabled(selectedImageFilePathIndex < imageFilePathsListModel.getSize() - 1);

		imageFormatTextLabel.setEnabled(atLeastOneImageDefined);
		imageFileExtensionLabel.setVisible(atLeastOneImageDefined);
		imageNumberTextLabel.setEnabled(atLeastOneImageDefined);
		imageNumberLabel.setVisible(atLeastOneImageDefined);

		imageResolutionTextLabel.setEnabled(atLeastOneImageDefined);
		imageResolutionGroup.setVisible(atLeastOneImageDefined);

		if (atLeastOneImageDefined) {
			// The format label shows the file extension, and the resolution labels show the source
			// size from the preview's background image panel.
			String filePathName = imageFilePathsList.getSelectedValue();
			imageFileExtensionLabel.setText(getFileExtension(filePathName));
			imageWidthLabel.setText(String.valueOf(selectedImageViewerPanel.getBackgroundImagePanel().getSourceImageWidth()));
			imageHeightLabel.setText(String.valueOf(selectedImageViewerPanel.getBackgroundImagePanel().getSourceImageHeight()));
		}

		imageFilePathsList.repaint();
	}

	/**
	 * The guard is held around both setters so the range listener ignores them. The seconds are
	 * duration × percent / 100, so 8.0 s at 25 shows 2.00.
	 */
	public void updateRangeSliderValues(int lowerValue, int upperValue) {
		preventRangeSliderFromChangingSettings = true;
		playableMediaRangeSlider.setValue(lowerValue);
		playableMediaRangeSlider.setUpperValue(upperValue);
		if (selectedPlayableMediaPanel != null) {
			playableMediaStartTimeLabel.setText(String.format("%.2f", selectedPlayableMediaPanel.getDuration() * (float)lowerValue / 100.0f));
			playableMediaStopTimeLabel.setText(String.format("%.2f", selectedPlayableMediaPanel.getDuration() * (float)upperValue / 100.0f));
		}
		preventRangeSliderFromChangingSettings = false;
	}

	/**
	 * The thumb is round(100 × t / duration): 3 s of a 12 s file gives 25. With a zero duration, t
	 * = 0 gives NaN, which Math.round turns into 0, while t > 0 gives Integer.MAX_VALUE, which the
	 * slider model clamps to 100. Nothing moves while a drag has updates frozen.
	 */
	public void updateSelectedPlayableMediaGuiCurrentTime(float newCurrentTimeSeconds) {
		if ((selectedPlayableMediaPanel != null) && updatePlayableMediaCurrentTimeSlider) {
			playableMediaCurrentTimeSlider.setValue(Math.round(100.0f * newCurrentTimeSeconds / selectedPlayableMediaPanel.getDuration()));
			playableMediaCurrentTimeLabel.setText(String.format("%.2f", newCurrentTimeSeconds));
		}
	}

	/**
	 * Rebuilds the whole playable section from the selected panel's status and settings. GIFs
	 * count as having no sound.
	 */
	protected void checkPlayableMediaChanges() {
		PlayableMediaStatus status = (selectedPlayableMediaPanel != null) ? selectedPlayableMediaPanel.getStatus() : PlayableMediaStatus.UNKNOWN;
		// Without a selection the status is UNKNOWN. statusOK is false for UNKNOWN and for
		// MEDIA_ERROR.
		boolean statusOK = (status != PlayableMediaStatus.UNKNOWN) && (status != PlayableMediaStatus.MEDIA_ERROR);
		boolean onePlayableMediaSelected = (playableMediaListModel.getSize() > 0) && (selectedPlayableMediaPanel != null);
		boolean supportsSound = statusOK && onePlayableMediaSelected && !selectedPlayableMediaPanel.isGif();  //  All types are OK except GIF
		if (onePlayableMediaSelected) {
			// PLAYING shows stop and pause icons, PAUSED shows stop and play, which means resume,
			// and any other status shows play and pause.
			if (status == PlayableMediaStatus.PLAYING) {
				playStopPlayableMediaButton.setIcon(applicationGui.getImageIcon("stop-media-24.png"));
				playStopPlayableMediaButton.setToolTipText("Stop the selected sound, video, or GIF file");
				pauseResumePlayableMediaButton.setIcon(applicationGui.getImageIcon("pause-media-24.png"));
				pauseResumePlayableMediaButton.setToolTipText("Pause the selected sound, video, or GIF file");
			} else if (status == PlayableMediaStatus.PAUSED) {
				playStopPlayableMediaButton.setIcon(applicationGui.getImageIcon("stop-media-24.png"));
				playStopPlayableMediaButton.setToolTipText("Stop the selected sound, video, or GIF file");
				pauseResumePlayableMediaButton.setIcon(applicationGui.getImageIcon("play-media-24.png"));
				pauseResumePlayableMediaButton.setToolTipText("Resume the selected sound, video, or GIF file");
			} else {
				playStopPlayableMediaButton.setIcon(applicationGui.getImageIcon("play-media-24.png"));
				playStopPlayableMediaButton.setToolTipText("Play the selected sound, video, or GIF file");
				pauseResumePlayableMediaButton.setIcon(applicationGui.getImageIcon("pause-media-24.png"));
				pauseResumePlayableMediaButton.setToolTipText("Pause the selected sound, video, or GIF file");
			}
			soundVolumeSlider.setValue(Math.round(100.0f * selectedPlayableMediaPanel.getSoundVolume()));
			muteSoundCheckBox.setSelected(selectedPlayableMediaPanel.isMute());
			asSoundClipCheckBox.setSelected(selectedPlayableMediaPanel.isPlayAsClip());
			playerStatusLabel.setText(status.toString());
			playableMediaFileExtensionLabel.setText(getFileExtension(selectedPlayableMediaPanel.getFilePathName()).toUpperCase());
			playableMediaDurationLabel.setText(String.format("%.2f", selectedPlayableMediaPanel.getStopTimeSeconds()));
			if (selectedPlayableMediaPanel.isAudioOnly()) {
				videoGifResolutionGroup.setVisible(false);
				audioOnlyLabel.setVisible(true);
			}
			else {
				videoGifResolutionTextLabel.setText(selectedPlayableMediaPanel.isGif() ? GIF_RESOLUTION_TEXT : VIDEO_RESOLUTION_TEXT);
				videoGifResolutionLabel.setText(String.valueOf(selectedPlayableMediaPanel.getMediaWidth()) + " x " + String.valueOf(selectedPlayableMediaPanel.getMediaHeight()) + " pixels");
				videoGifResolutionGroup.setVisible(true);
				audioOnlyLabel.setVisible(false);
			}

			// The reference values come from the module's settings at the same index. When the
			// module has none there, as for an entry added since the last load, the
			// PlayableMediaSettings defaults are used instead.
			PlayableMediaSettings moduleSettings = getBaseModule().getPlayableMediaSettings(selectedPlayableMediaIndex);
			float referenceStartTime;
			float referenceStopTime;
			boolean referenceIsPlayAsClip;
			float referenceSoundVolume;
			if (moduleSettings != null) {
				referenceStartTime = moduleSettings.getStartTime();
				referenceStopTime = moduleSettings.getStopTime();
				referenceIsPlayAsClip = moduleSettings.isPlayAsClip();
				referenceSoundVolume = moduleSettings.getSoundVolume();
			} else {
				referenceStartTime = PlayableMediaSettings.getDefaultStartTime();
				referenceStopTime = PlayableMediaSettings.getDefaultStopTime();
				referenceIsPlayAsClip = PlayableMediaSettings.isDefaultPlayAsClip();
				referenceSoundVolume = PlayableMediaSettings.getDefaultSoundVolume();
			}

			// A clip shows the full range with the time at its duration. Otherwise the panel's own
			// range and start time are shown.
			if (selectedPlayableMediaPanel.isPlayAsClip()) {
				updateRangeSliderValues(0, 100);
				updateSelectedPlayableMediaGuiCurrentTime(selectedPlayableMediaPanel.getDuration());
			} else {
				updateRangeSliderValues(Math.round(100.0f * selectedPlayableMediaPanel.getStartTime()),
										Math.round(100.0f * selectedPlayableMediaPanel.getStopTime()));
				updateSelectedPlayableMediaGuiCurrentTime(selectedPlayableMediaPanel.getStartTimeSeconds());
			}

			if (!asSoundClipCheckBox.isSelected()) {
				// The tint compares thumb / 100 exactly with the reference as floats: 25 becomes
				// 0.25 and matches a stored 0.25. In clip mode the range is never tinted.
				boolean startTimeChanged = (float)playableMediaRangeSlider.getValue() / 100.0f != referenceStartTime;
				boolean stopTimeChanged = (float)playableMediaRangeSlider.getUpperValue() / 100.0f != referenceStopTime;
				checkComponentColors(playableMediaRangeSlider, startTimeChanged || stopTimeChanged, CHANGED_COLOR, null);
			} else {
				checkComponentColors(playableMediaRangeSlider, false, CHANGED_COLOR, null);
			}
			checkComponentColors(asSoundClipCheckBox, asSoundClipCheckBox.isSelected() != referenceIsPlayAsClip, CHANGED_COLOR, null);
			// Volume is compared with the reference only when the media supports sound; otherwise
			// it is never tinted.
			checkComponentColors(soundVolumeSlider, supportsSound ? (float)soundVolumeSlider.getValue() / 100.0f != referenceSoundVolume : false, CHANGED_COLOR, null);
		}
		else {  //  Empty list - No selected playable media index
			// With an empty list, every tint is cleared and the controls return to neutral: volume
			// 100, mute off, full range, time 0.
			checkComponentColors(asSoundClipCheckBox, false, CHANGED_COLOR, null);
			checkComponentColors(playableMediaRangeSlider, false, CHANGED_COLOR, null);
			checkComponentColors(soundVolumeSlider, false, CHANGED_COLOR, null);
			soundVolumeSlider.setValue(100);
			muteSoundCheckBox.setSelected(false);
			videoGifResolutionGroup.setVisible(false);
			audioOnlyLabel.setVisible(true);
			updateRangeSliderValues(0, 100);
			playableMediaCurrentTimeSlider.setValue(0);
		}

		// Each use of selectedPlayableMediaPanel from here down sits behind supportsSound or
		// onePlayableMediaSelected, and both are false when it is null, so && stops before the
		// call. In clip mode, volume is locked while playing and mute is disabled.
		soundVolumeSlider.setEnabled(supportsSound && (!asSoundClipCheckBox.isSelected() || (selectedPlayableMediaPanel.getStatus() != PlayableMediaStatus.PLAYING)));
		soundVolumeTextLabel.setEnabled(supportsSound);
		soundVolumeLabel.setEnabled(supportsSound);
		soundPercentageTextLabel.setEnabled(supportsSound);
		muteSoundCheckBox.setEnabled(supportsSound && !asSoundClipCheckBox.isSelected());
		soundMuteTextLabel.setEnabled(supportsSound);

		addPlayableMediaButton.setEnabled((playableMediaListModel.getSize() < MAX_NUMBER_OF_PLAYABLE_MEDIA_PATHS) && !selectedPlayableMediaViewerPanel.isFading());
		deletePlayableMediaButton.setEnabled(onePlayableMediaSelected && !selectedPlayableMediaViewerPanel.isFading());
		upPlayableMediaButton.setEnabled(onePlayableMediaSelected && (selectedPlayableMediaIndex > 0));
		downPlayableMediaButton.setEnabled(onePlayableMediaSelected && (selectedPlayableMediaIndex < playableMediaListModel.getSize() - 1));

		playerStatusLabel.setVisible(onePlayableMediaSelected);
		playerStatusTextLabel.setEnabled(onePlayableMediaSelected);
		asSoundClipTextLabel.setEnabled(supportsSound && selectedPlayableMediaPanel.isAudioOnly());
		// The clip box is offered only for audio-only media with sound, and never while it is
		// PLAYING or PAUSED.
		asSoundClipCheckBox.setEnabled(supportsSound && selectedPlayableMediaPanel.isAudioOnly() &&
									   (selectedPlayableMediaPanel.getStatus() != PlayableMediaStatus.PLAYING) && (status != PlayableMediaStatus.PAUSED));
		playStopPlayableMediaButton.setEnabled(onePlayableMediaSelected && statusOK);
		pauseResumePlayableMediaButton.setEnabled(onePlayableMediaSelected && !selectedPlayableMediaPanel.isPlayAsClip() && ((status == PlayableMediaStatus.PLAYING) || (status == PlayableMediaStatus.PAUSED)));

		playableMediaFormatTextLabel.setEnabled(onePlayableMediaSelected);
		playableMediaFileExtensionLabel.setVisible(onePlayableMediaSelected);
		playableMediaNumberTextLabel.setEnabled(onePlayableMediaSelected);
		playableMediaNumberLabel.setVisible(onePlayableMediaSelected);

		videoGifResolutionTextLabel.setEnabled(onePlayableMediaSelected && statusOK);
		videoGifResolutionLabel.setVisible(onePlayableMediaSelected && statusOK);
		videoGifResolutionLabel.setEnabled(onePlayableMediaSelected && statusOK);

		playableMediaRangeTimeGroup.setVisible(onePlayableMediaSelected && statusOK);
		playableMediaRangeSlider.setEnabled(onePlayableMediaSelected && statusOK && !selectedPlayableMediaPanel.isPlayAsClip());
		playableMediaCurrentTimeSlider.setEnabled(onePlayableMediaSelected && statusOK && !selectedPlayableMediaPanel.isPlayAsClip());

		playableMediaCurrentTimeGroup.setVisible(onePlayableMediaSelected && statusOK);

		playableMediaList.repaint();
	}

	@Override
	public void checkChanges() {
		ModuleMediaCenter module = getBaseModule();
		checkChangedComponentColors(numberOfColumnsComboBox, getSelectedNumberOfColumns() != module.getNColumns());
		checkChangedComponentColors(numberOfLinesComboBox, getSelectedNumberOfLines() != module.getNLines());
		checkChangedComponentColors(mediaWindowWidthComboBox, getSelectedMediaWindowWidth() != module.getWindowScreenWidth());
		checkChangedComponentColors(mediaWindowHeightComboBox, getSelectedMediaWindowHeight() != module.getWindowScreenHeight());
		checkComponentColors(alphaSlider, alphaSlider.getValue() != module.getPenAlphaComponent(), CHANGED_COLOR, null);
		checkComponentColors(redSlider, redSlider.getValue() != module.getPenRedComponent(), CHANGED_COLOR, null);
		checkComponentColors(greenSlider, greenSlider.getValue() != module.getPenGreenComponent(), CHANGED_COLOR, null);
		checkComponentColors(blueSlider, blueSlider.getValue() != module.getPenBlueComponent(), CHANGED_COLOR, null);
		checkComponentColors(numberOfPixelScreensComboBox, getSelectedNumberOfPixelScreens() != module.getAddressableData().getNumberOfPixelScreens(), CHANGED_COLOR, null);

		checkImagesListSelectionChanges();
		checkPlayableMediaChanges();

		boolean atLeastOneImagePlayableMediaDefined = ((imageFilePathsListModel.getSize() > 0) || (playableMediaListModel.getSize() > 0));
		brightnessTextLabel.setEnabled(atLeastOneImagePlayableMediaDefined);
		brightnessSlider.setEnabled(atLeastOneImagePlayableMediaDefined);
		brightnessLabel.setEnabled(atLeastOneImagePlayableMediaDefined);
		brightnessPercentageTextLabel.setEnabled(atLeastOneImagePlayableMediaDefined);
		// setValue fires the listener only when the value changes. The explicit setBrightness also
		// covers a slider that already sat at 100.
		if (!atLeastOneImagePlayableMediaDefined) {
			brightnessSlider.setValue(100);
			setBrightness(100);
		}
		boolean atLeastTwoImagePlayableMediaDefined = ((imageFilePathsListModel.getSize() > 1) || (playableMediaListModel.getSize() > 1));
		fadePatternComboBox.setEnabled(atLeastTwoImagePlayableMediaDefined);
		// A fade needs at least two entries to move between. Otherwise NO_FADE is selected, and
		// its combo listener applies that to both previews.
		if (!atLeastTwoImagePlayableMediaDefined) {
			fadePatternComboBox.setSelectedItem(MediaPanel.FadePatterns.NO_FADE);
		}

		super.checkChanges();
	}

	@Override
	protected boolean areThereChanges() {
		// True if any setting differs from the module. The lists are compared index by index, so a
		// reorder alone counts as a change.
		ModuleMediaCenter module = getBaseModule();
		return (module.getAddressableData().getNumberOfPixelScreens() != getSelectedNumberOfPixelScreens()) ||
			   (module.getNColumns() != getSelectedNumberOfColumns()) ||
			   (module.getNLines() != getSelectedNumberOfLines()) ||
			   (module.getWindowScreenWidth() != getSelectedMediaWindowWidth()) ||
			   (module.getWindowScreenHeight() != getSelectedMediaWindowHeight()) ||
			   (module.getPenAlphaComponent() != alphaSlider.getValue()) ||
			   (module.getPenRedComponent() != redSlider.getValue()) ||
			   (module.getPenGreenComponent() != greenSlider.getValue()) ||
			   (module.getPenBlueComponent() != blueSlider.getValue()) ||
			   areImageFilePathsChanged() ||
			   arePlayableMediaSettingsChanged() ||
			   super.areThereChanges();
	}

	/**
	 * A null module array counts as zero entries. When the sizes match, entries are compared with
	 * equals at each index, and the first mismatch returns true: [x, y] against [y, x] is a
	 * change.
	 */
	public boolean arePlayableMediaSettingsChanged() {
		PlayableMediaSettings[] playableMediaSettingsArray = getBaseModule().getPlayableMediaSettingsArray();
		boolean playableMediaSettingsChanged = playableMediaListModel.getSize() != ((playableMediaSettingsArray == null) ? 0 : playableMediaSettingsArray.length);
		if (!playableMediaSettingsChanged && (playableMediaSettingsArray != null)) {
			for (int i = 0; i < playableMediaListModel.getSize(); i++) {
				if (!playableMediaListModel.get(i).equals(playableMediaSettingsArray[i])) {
					return true;
				}
			}
		}
		return playableMediaSettingsChanged;
	}

	/**
	 * The same rule as arePlayableMediaSettingsChanged, applied to path strings.
	 */
	public boolean areImageFilePathsChanged() {
		String[] imageFilePathsArray = getBaseModule().getImageFilePaths();
		boolean imageFilePathsChanged = imageFilePathsListModel.getSize() != ((imageFilePathsArray == null) ? 0 : imageFilePathsArray.length);
		if (!imageFilePathsChanged && (imageFilePathsArray != null)) {
			for (int i = 0; i < imageFilePathsListModel.getSize(); i++) {
				if (!imageFilePathsListModel.get(i).equals(imageFilePathsArray[i])) {
					return true;
				}
			}
		}
		return imageFilePathsChanged;
	}

	public Integer[] getNumberOfColumnsIntegerArray() {
		return AbstractGui.getIntegerPowerOf2Array(0, MAX_NUMBER_COLUMN_ADDRESS_BITS);  //  2048 columns
	}

	public Integer[] getNumberOfLinesIntegerArray() {
		return AbstractGui.getIntegerPowerOf2Array(0, MAX_NUMBER_LINE_ADDRESS_BITS);  //  1024 lines
	}

	/**
	 * The window limits are pixel counts, so log2floor turns them into the maximum exponent the
	 * combo offers.
	 */
	public Integer[] getWindowWidthIntegerArray() {
		return AbstractGui.getIntegerPowerOf2Array(0, Globals.log2floor(MAX_WINDOW_SCREEN_WIDTH_PIXELS));
	}

	public Integer[] getWindowHeightIntegerArray() {
		return AbstractGui.getIntegerPowerOf2Array(0, Globals.log2floor(MAX_WINDOW_SCREEN_HEIGHT_PIXELS));
	}

	/**
	 * Not opaque, so Swing does not fill the background before painting. paintComponent then fills
	 * with the background color itself, whose alpha lets the parent show through.
	 */
	protected class TransparentPanel extends JPanel {

		public TransparentPanel() {
			setOpaque(false);
		}

		@Override
		public void paintComponent(Graphics g) {
			g.setColor(getBackground());
			// Only the region being repainted is filled, using the clip Swing sets for this paint.
			Rectangle r = g.getClipBounds();
			g.fillRect(r.x, r.y, r.width, r.height);
			super.paintComponent(g);
		}
	}
}
