package media;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import java.io.IOException;
import java.util.Objects;

/**
 *	Stores information about a playable media element (Audio, Video, GIF image).
 *	There is an instance of this class for each playable media load.
 */
public class PlayableMediaSettings {

	/**
	 * These keys are part of the saved JSON format; renaming one breaks files that were already
	 * saved.
	 */
	private static final String FIELD_FILE_PATH_NAME = "filePathName";
	private static final String FIELD_SOUND_VOLUME = "relative sound volume";
	private static final String FIELD_START_TIME = "relative start time";
	private static final String FIELD_STOP_TIME = "relative stop time";
	private static final String FIELD_PLAY_AS_CLIP = "playAsClip";

	/**
	 * Start and stop are fractions of the total duration, from 0 (start) to 1 (end). The default
	 * covers the whole media.
	 */
	private static final float DEFAULT_SOUND_VOLUME = 1f;
	private static final float DEFAULT_START_TIME = 0f;
	private static final float DEFAULT_STOP_TIME = 1f;
	private static final boolean DEFAULT_PLAY_AS_CLIP = false;

	protected String filePathName;

	protected float soundVolume;
	protected float startTime;
	protected float stopTime;
    protected boolean playAsClip;

	/**
	 * Creates a new instance of this class. (Only {@link #filePathName} is specified)
	 * @param fName
	 */
	public PlayableMediaSettings(String fName) {
		this(fName, DEFAULT_SOUND_VOLUME, DEFAULT_START_TIME, DEFAULT_STOP_TIME, DEFAULT_PLAY_AS_CLIP);
	}


	/**
	 * Creates a new instance of this class.
	 * @param fName
	 * @param soundVol 
	 * @param startT 
	 * @param stopT 
	 * @param clip
	 */
	private PlayableMediaSettings(String fName, float soundVol, float startT, float stopT, boolean clip) {
		this.filePathName = fName;
		this.soundVolume = soundVol;
		this.startTime = startT;
		this.stopTime = stopT;
		this.playAsClip = clip;
	}
	

	/**
	 * Constructs an instance of this class from its JSon description
	 * @param jsonObjectValue
	 * @throws SJsonParserException
	 */
	public PlayableMediaSettings(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		// A missing path stays null; isGif and save both handle null.
		this.filePathName = jsonObjectValue.getStringFieldValue(FIELD_FILE_PATH_NAME, null);
		if (this.filePathName != null) {
			// The path is stored resolved to a full path and written back in portable form by
			// save.
			this.filePathName = core.Module.getFullFilePathName(this.filePathName);
		}
		this.soundVolume = jsonObjectValue.getFloatFieldValue(FIELD_SOUND_VOLUME, DEFAULT_SOUND_VOLUME);
		this.startTime = jsonObjectValue.getFloatFieldValue(FIELD_START_TIME, DEFAULT_START_TIME);
		this.stopTime = jsonObjectValue.getFloatFieldValue(FIELD_STOP_TIME, DEFAULT_STOP_TIME);
		this.playAsClip = jsonObjectValue.getBooleanFieldValue(FIELD_PLAY_AS_CLIP, DEFAULT_PLAY_AS_CLIP);
	}


	/**
	 * Writes this object in JSon format.
	 * @param jGen
	 * @throws IOException
	 */
	public final void save(JsonGenerator jGen) throws IOException {
	    jGen.writeStartObject();
	    if (this.filePathName != null) {
	    	// The path is written in portable form so that the full path is not saved. The field
	    	// is left out entirely when the path is null.
	    	jGen.writeStringField(FIELD_FILE_PATH_NAME, core.Module.getPortableFilePathName(this.filePathName));
	    }
		jGen.writeNumberField(FIELD_SOUND_VOLUME, this.soundVolume);
		jGen.writeNumberField(FIELD_START_TIME, this.startTime);
		jGen.writeNumberField(FIELD_STOP_TIME, this.stopTime);
		jGen.writeBooleanField(FIELD_PLAY_AS_CLIP, this.playAsClip);
	    jGen.writeEndObject();
	}
	
	/**
	 * @return a deep copy of this object
	 */
	public PlayableMediaSettings getDeepCopy() {
		// Every field is either a primitive or an immutable String, so this copy shares no mutable
		// state.
		return new PlayableMediaSettings(this.filePathName, this.soundVolume, this.startTime, this.stopTime, this.playAsClip);
	}

	

	public void updatePlayerSettings(float soundVol, boolean clip, float startT, float stopT ) {
		this.soundVolume = soundVol;
		this.playAsClip = clip;
		this.startTime = startT;
		this.stopTime = stopT;
	}


	public String getFilePathName() {
		return filePathName;
	}

	/**
	 * @return {@code true} if the audio/video/GIF file has <b>GIF</b> extension
	 */
	public boolean isGif() {
		// The check is on the file extension only and ignores case. For example, "A.GIF" counts as
		// a GIF.
		return this.filePathName != null && this.filePathName.toLowerCase().endsWith(".gif");
	}
	
	public float getSoundVolume() {
		return soundVolume;
	}

	public static float getDefaultSoundVolume() {
		return DEFAULT_SOUND_VOLUME;
	}


	public void setSoundVolume(float soundVol) {
		this.soundVolume = soundVol;
	}	


	public boolean isPlayAsClip() {
		return playAsClip;
	}

	public static boolean isDefaultPlayAsClip() {
		return DEFAULT_PLAY_AS_CLIP;
	}

	public void setPlayAsClip(boolean clip) {
		this.playAsClip = clip;
	}	


	public float getStartTime() {
		return startTime;
	}

	public static float getDefaultStartTime() {
		return DEFAULT_START_TIME;
	}

	/**
	 * @param startT audio segment start time, relative to the whole duration [starting point = 0, end=1], to set
	 */
	public void setStartTime(float startT) {
		this.startTime = startT;
	}


	public float getStopTime() {
		return stopTime;
	}

	public static float getDefaultStopTime() {
		return DEFAULT_STOP_TIME;
	}

	/**
	 * @param stopT audio segment stop time, relative to the whole duration [starting point = 0, end=1], to set
	 */
	public void setStopTime(float stopT) {
		this.stopTime = stopT;
	}


	@Override
	public String toString() {
		return this.filePathName;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if ((object == null) || (this.getClass() != object.getClass())) {
			return false;
		}
		PlayableMediaSettings settings = (PlayableMediaSettings) object;
		// Floats are compared with ==, so NaN values are never equal. hashCode adds 0f to each float
		// so that 0.0 and -0.0, which compare equal, hash alike.
		return Objects.equals(this.filePathName, settings.filePathName)	&&
			 	this.soundVolume == settings.soundVolume				&&
			 	this.startTime == settings.startTime					&&
			 	this.stopTime == settings.stopTime 						&&
				this.playAsClip == settings.playAsClip;
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.filePathName, this.soundVolume + 0f, this.startTime + 0f, this.stopTime + 0f, this.playAsClip);
	}

}
