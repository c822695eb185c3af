package core;

import java.awt.Color;
import java.nio.charset.Charset;
import java.util.SortedMap;

public interface Globals
{
    //Mode of the application
    public enum ApplicationMode {DESIGN,SIMULATION,HELP};

    //Operating system of the Java Virtual Machine
    public static final String OPERATING_SYSTEM = System.getProperty("os.name").toLowerCase();

    /**
     * The OS name is matched by substring on its lowercased form, so more than one of these flags
     * could be true for an unusual name.
     */
    public static final boolean IS_WINDOWS = (OPERATING_SYSTEM.indexOf("win") >= 0);
    public static final boolean IS_MAC = (OPERATING_SYSTEM.indexOf("mac") >= 0);
    public static final boolean IS_UNIX = (OPERATING_SYSTEM.indexOf("nix") >= 0 || OPERATING_SYSTEM.indexOf("nux") >= 0
    || OPERATING_SYSTEM.indexOf("aix") >= 0 );
    public static final boolean IS_SOLARIS = (OPERATING_SYSTEM.indexOf("sunos") >= 0);

    // The character sets available in the current JVM, shared so that they are not queried repeatedly.
    public static final SortedMap<String,Charset> JVM_CHARSETS=Charset.availableCharsets();

    //Java resource paths
    public static final char JAVA_RESOURCE_EXTENSION_SEPARATOR='.';
    public static final String JAVA_RESOURCE_PATH_SEPARATOR="/";
    public static final String IMAGES_HEAD=JAVA_RESOURCE_PATH_SEPARATOR+"images"+JAVA_RESOURCE_PATH_SEPARATOR;
    public static final String HTML_HEAD=JAVA_RESOURCE_PATH_SEPARATOR+"html"+JAVA_RESOURCE_PATH_SEPARATOR;

    public static final String BARS="bars";
    public static final String BUTTONS="buttons";
    public static final String DOTS="dots";
    
    public static final String MODULES_PACKAGE_NAME="modules";
    public static final String MODULE_EXTENSIONS_PACKAGE_NAME="extensions";
    public static final String PINS_PACKAGE_NAME="pins";
    public static final String CONNECTIONS_PACKAGE_NAME="connections";
    public static final String GEF_PACKAGE_NAME="gef";
    
    //new line of the current platform
    public static final String NEW_LINE=System.lineSeparator();

    //Ordered list of packages searched for a class by its simple name when loading elements.
    public static final String[] PACKAGE_NAME_SEARCH_LIST={ PINS_PACKAGE_NAME,
        CONNECTIONS_PACKAGE_NAME,MODULES_PACKAGE_NAME,MODULE_EXTENSIONS_PACKAGE_NAME,GEF_PACKAGE_NAME };

    //Full HD screen size
    
public static final int FULL_HD_WIDTH=1920;
public static final int FULL_HD_HEIGHT=1080;

    //Colors
    public static final Color LIGHT_YELLOW=new Color(255,255,220);
    public static final Color TRANSPARENT=new Color(0,0,0,0);

    //The maximum number of bits of values
    public static final int MAX_WIDTH_VALUES_N_BITS=16;

    /**
     * All-ones mask of nBits bits, capped at 16 bits. For example, nBits=4 gives 15 and nBits=20
     * gives 65535; nBits=0 gives 0.
     */
    public static int maxValueNBits(int nBits)
    {
        return (1<<Math.min(nBits,MAX_WIDTH_VALUES_N_BITS))-1;
    }

    /**
     * Index of the highest set bit, using an unsigned shift so negative inputs give 31. Both 0 and
     * 1 give 0; for example, 11 gives 3.
     */
    public static int log2floor(int unsignedValue)
    {
        int v=unsignedValue;
        int log2Value=0;
        while(v!=0)
        {
            v=v>>>1;
            if(v!=0)
            {
                ++log2Value;
            }
        }
        
        return log2Value;
    }

    // Ceiling of the log2 of the given value with the immediate greater value than floored when the log is not integer,
    // e.g. log2ceil(11)=4, log2ceil(16)=4, log2ceil(17)=5;
    public static int log2ceil(int unsignedValue)
    {
        int log2Value=log2floor(unsignedValue);
        // For 0, 1<<0 is 1, which differs from 0, so log2ceil(0) returns 1.
        if(unsignedValue!=(1<<log2Value))
        {   // if unsignedValue is not equal to 2^log2Value, we must increase allowing greater numbers than unsignedValue.
            ++log2Value;
        }
        
        return log2Value;
    }
}
