package core;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import events.SimulationEvent;

import exceptions.SJsonParserException;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

public abstract class Element implements Globals
{
    protected static final String FIELD_CLASS_NAME="className";
    private static final String FIELD_NAME="name"; 
    private static final String FIELD_ELEMENT_ID="elementID"; 
    private static final String FIELD_NUMBER_OF_BITS="numberOfBits"; 

    public static final int MAX_ELEMENT_N_BITS=16; //Maximum number of bits allowed for any element widths 
    
    private int elementID; //internal identifier of the element
    private String elementName;
    private int elementNBits;

    //last element ID handed out; used to create new unique IDs
    protected static int lastElementID=-1;

    protected static ApplicationController applicationController=null;

    // pairs of (read class name, expected class name) accepted when loading
    protected static List<Pair<String,String>> acceptableClassNameConversions=null;

    protected int maxValueNBits;

    // Creates the element with the given name and bits and a new elementID.
    public Element(String name,int nBits)
    {
        //initialize transient data
        initTransientData();

        // set persistent data: elementID, Name and numberOfBits
        setElementID(this.getNewElementID());
        setName(name);
        setElementNBits(nBits);

        // Needs setApplicationController() to have been called first, otherwise this throws a
        // NullPointerException; loading from JSON does not mark the circuit as changed.
        applicationController.markCircuitChanged();
    }

    public Element(JsonObjectValue jsonObjectValue)
    throws SJsonParserException
    {
        this(jsonObjectValue,false); //by default the class name is not verified
    }

    // Loads the persistent named fields in a JSON Object: className, which optionally is checked against
    // this class, and the values of elementID, name and numberOfBits.
    protected Element(JsonObjectValue jsonObjectValue,boolean elementClassIsKnown)
    throws SJsonParserException
    {
        if(elementClassIsKnown)
        {
            //read element class name and check it is the expected class
            String readClassName=jsonObjectValue.getStringFieldValue(FIELD_CLASS_NAME);
            //cut of package prefix in name
            readClassName=readClassName.substring(readClassName.lastIndexOf('.')+1,readClassName.length());
            String expectedClassName=this.getClass().getSimpleName();
            //if expected and actual class names are different and it is not one of the cases of the
            //acceptable conversion class names, the issue has to be reported
            if(! readClassName.equals(expectedClassName) && ! this.isReadClassNameAcceptable(readClassName,expectedClassName))
            {
                throw new SJsonParserException(jsonObjectValue.getLine(),
                    "The declared element class \""+readClassName+"\" is not the expected class \""+expectedClassName+"\".");
            }
        }

        //initialize transient data
        initTransientData();

        // reads persistent data: elementID, Name and numberOfBits
        setElementID(jsonObjectValue.getIntFieldValue(FIELD_ELEMENT_ID));
        setName(jsonObjectValue.getStringFieldValue(FIELD_NAME));
        setElementNBits(jsonObjectValue.getIntFieldValue(FIELD_NUMBER_OF_BITS));
    }

    // Used during load operation for the special cases when the name of the class being loaded
    // is not the expected one because classes were renamed.
    protected boolean isReadClassNameAcceptable(String readClassName,String expectedClassName)
    {
        //build the list of accepted conversions on first use
        if(acceptableClassNameConversions==null)
        {
            acceptableClassNameConversions=new ArrayList<Pair<String,String>>();
            // Each pair is (old name read from the file, current class name); the match depends on
            // direction, so only old-to-current conversions are accepted.
            acceptableClassNameConversions.add(new Pair("ModuleExtensionMemoryPixelScreen","ModuleExtensionMemoryMediaCenter"));
            acceptableClassNameConversions.add(new Pair("ModuleExtensionPixelScreen","ModuleExtensionMediaCenter"));
            acceptableClassNameConversions.add(new Pair("EnPin","InPin"));
            acceptableClassNameConversions.add(new Pair("OutPin","TristateOutPin"));
            acceptableClassNameConversions.add(new Pair("EnEdgeTriggerPin","RisingEdgeTriggeredInPin"));
            acceptableClassNameConversions.add(new Pair("EdgeTriggerPin","RisingEdgeTriggeredInPin"));
            acceptableClassNameConversions.add(new Pair("PullUpEnPin","PullUpInPin"));

        }
        
        Pair<String,String> pairToSeek= new Pair<>(readClassName,expectedClassName);
        for(var pairInList:acceptableClassNameConversions)
        {
            if(pairInList.equals(pairToSeek))
            {
                return true; //Found acceptable class name conversion!
            }
        }
        
        return false;
    }

    // Stores the persistent named fields in a JSON Object: elementID, name and numberOfBits.
    public void savePersistentData(JsonGenerator jGen) throws IOException
    {
        jGen.writeNumberField(FIELD_ELEMENT_ID, this.getElementID());
        jGen.writeStringField(FIELD_NAME, this.getName());
        jGen.writeNumberField(FIELD_NUMBER_OF_BITS, this.getElementNBits());
    }
    
    //Called when building a new instance of any element to set the initial values of the transient fields.
    protected void initTransientData()
    {
    }

    public void resetSim()
    {
    }

    public void resetElement()
    {
        resetSim();
    }

    public abstract void prepareAndStartElement(boolean simulate);

    // Saves the element as a JSON object with a specified field name as label.
    public void save(JsonGenerator jGen,String fieldName)
            throws IOException
    {
        jGen.writeFieldName(fieldName);
        this.save(jGen);
    }

    // Saves the element fields in a element representing a JSON object
    public void save(JsonGenerator jGen) throws IOException
    {
        jGen.writeStartObject();
            jGen.writeStringField(FIELD_CLASS_NAME,this.getClass().getSimpleName());
            this.savePersistentData(jGen);
        jGen.writeEndObject();    
    }

    // Creates an element of the class named in the JSON object and loads it through its JSON constructor.
    public static final Element createAndLoad(JsonObjectValue jsonObjectValue)
    throws SJsonParserException
    {
        String className=jsonObjectValue.getStringFieldValue(FIELD_CLASS_NAME);
        // class names ending in ModulePixelScreen are loaded as ModuleMediaCenter
        if(className.endsWith("ModulePixelScreen"))
        {
            className="ModuleMediaCenter";
        }

        return (Element) createAndLoadInstance(className,
            new Class<?>[] { JsonObjectValue.class },
            new Object[] { jsonObjectValue }, jsonObjectValue.getLine());
    }

    // Creates an instance of the named class through the constructor with the given parameter types.
    public static Object createAndLoadInstance(String className,Class<?>[] hostParameterTypes, Object[] parameterObjects,int parserLine)
    throws SJsonParserException
    {
        try
        {
            Class<?> instanceClass=getClassFromName(className);
            Constructor<?> classConstructor=instanceClass.getConstructor(hostParameterTypes);
            return classConstructor.newInstance(parameterObjects);
        }
        catch(ClassNotFoundException exception)
        {
            throw new SJsonParserException(parserLine,"The class \""+className+"\" has not been found.");
        }
        catch(NoSuchMethodException exception)
        {
            throw new SJsonParserException(parserLine,"The class \""+className+"\" has no load constructor.");
        }
        catch(InstantiationException exception)
        {
            // Reflection failures are rethrown as parser errors tied to the JSON line; for
            // InvocationTargetException the cause is the exception thrown by the constructor
            // itself.
            throw new SJsonParserException(parserLine,"The class \""+className+"\" could not be instantiated.",exception.getCause());
        }
        catch(IllegalAccessException exception)
        {
            throw new SJsonParserException(parserLine,"Cannot access the parser constructor of the class \""+className+"\".",
                exception.getCause());
        }
        catch(InvocationTargetException exception)
        {
            throw new SJsonParserException(parserLine,
                "Exception when executing the parser constructor of class \""+className+"\".",exception.getCause());
        }
    }

    // search a class by name in a given set of ordered packages. If it is not found, the ClassNotFound exception is thrown
    public static Class<?> getClassFromName(String className)
    throws ClassNotFoundException
    {
        //cut of the package prefix in the name of the class and search it in the ordered package list
        int indexLastDot=className.lastIndexOf('.');
        String simpleClassName=(indexLastDot==-1)? className : className.substring(indexLastDot+1,className.length());
        // Packages are tried in order and the first match wins, so a simple name that exists in
        // two packages resolves to the one that comes earlier in the list.
        for(int i=0;i<PACKAGE_NAME_SEARCH_LIST.length;i++)
        {
            try
            {
                return Class.forName(PACKAGE_NAME_SEARCH_LIST[i]+"."+simpleClassName);
            }
            catch(ClassNotFoundException exception)
            {
                //continue the search with the next package
            }
        }
        
        //if not found in any package, throw the exception to be caught by the caller.
        throw new ClassNotFoundException();
    }

    public static ApplicationController getApplicationController()
    {
        return applicationController;
    }

    public static void setApplicationController(ApplicationController simulController)
    {
        applicationController=simulController;
    }

    public String getDefaultName()
    {
        return this.getClass().getSimpleName()+"_ID:"+this.getElementID();
    }

    // Reset counter for IDs
    public static final void resetLastElementID()
    {
        lastElementID=-1;
    }

    private int getNewElementID()
    {
        return ++lastElementID;
    }

    public int getElementID()
    {
        return elementID;
    }

    protected final void setElementID(int id)
    {
        // Loaded IDs move the counter up, so IDs created after a load never collide with loaded
        // ones; the counter never moves down here.
        this.elementID=id;
        //the lastElementID (used for creating new elementIDs) is updated if necessary
        if(lastElementID<elementID)
        {
            lastElementID=elementID;
        } 
    }

    public final String getName()
    {
        return this.elementName;
    }

    public void setName(String name)
    {
        elementName=(name==null)? this.getDefaultName() : name;
    }

    public int getElementNBits()
    {
        return elementNBits;
    }

    public final void setElementNBits(int nBits)
    {
        // An out-of-range width is reported and ignored, so the previous width and maxValueNBits
        // stay unchanged. The check uses getMaxElementNBits(), which subclasses may override,
        // while the message shows the constant.
        if(nBits<0 || nBits>this.getMaxElementNBits())
        {
            AbstractGui.showInternalErrorMessage("Illegal number of bits ("+nBits+") for element \""+this.getName()+"\". It must be between 0 and "+MAX_ELEMENT_N_BITS+"!");
        }
        else
        {
            elementNBits=nBits;
            maxValueNBits=Globals.maxValueNBits(this.getElementNBits());
        }
    }

    public boolean canChangeElementNBits()
    {
        return true; //by default the number of bits can be changed
    }

    public void changeElementNBits(int nBits)
    {
        if(this.canChangeElementNBits() && nBits!=elementNBits)
        {
            this.setElementNBits(nBits);
        }
    }

    public int getMaxElementNBits()
    {
        return MAX_ELEMENT_N_BITS;
    }

    public int getMaxValueNBits()
    {
        return maxValueNBits;
    }

    public void addEvent(SimulationEvent event)
    {
        applicationController.addEvent(event);
    }

    public void removeEvents()
    {
        applicationController.removeEvents(this);
    }

    public void removeEvents(Class<? extends SimulationEvent> eventClass)
    {
        applicationController.removeEvents(this,eventClass);
    }

   public boolean isElementOrComponentThereof(Element element)
   {
       return this==element;
   }
   
    /**
     * Identity by element ID rather than by reference, so a reloaded copy with the same ID is
     * treated as the same element.
     */
    public boolean sameAs(Element element)
    {
        if(element==null)
        {
            return false;
        }
        
        return this.getElementID()==element.getElementID();
    }
}
