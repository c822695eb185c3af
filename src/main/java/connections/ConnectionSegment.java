package connections;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Element;

import exceptions.SJsonParserException;

import gef.FigConnectionSegment;
import gef.GraphConnectionSegment;

import java.io.IOException;

import org.tigris.gef.graph.presentation.DefaultGraphModel;

import pins.Pin;

public class ConnectionSegment 
{
    protected static final String FIELD_SOURCE_PIN_ID="sourcePinID";
    protected static final String FIELD_TARGET_PIN_ID="targetPinID";
    
    protected static final String FIELD_N_POINTS="nPoints";
    protected static final String FIELD_POINTS="points";
    protected static final String FIELD_X="X";
    protected static final String FIELD_Y="Y";

    /**
     * Only the IDs are saved, so a segment can be written and read before its pins are resolved;
     * they must match the element IDs of pins in the owning connection.
     */
    protected int sourceSPinID; //the pin IDs are saved instead of the Pin objects
    protected int targetSPinID;
    protected GraphConnectionSegment graphConnectionSegment; 
    protected Connection connection=null;

    // Pins to which the connection segment is attached; after loading they are resolved from the IDs in rebuildSegment().
    private Pin sourceSPin;
    private Pin targetSPin;
    
    public ConnectionSegment (Pin sourcePin,Pin targetPin,GraphConnectionSegment graphConnSegment)
    {
        sourceSPin=sourcePin;
        targetSPin=targetPin;
        graphConnectionSegment=graphConnSegment;
        
        // The pin IDs are copied at construction, so later calls to setSourceSPin or setTargetSPin
        // change the pin objects but not the IDs that are saved or compared in includes().
        sourceSPinID=sourcePin.getElementID();
        targetSPinID=targetPin.getElementID();
    }

    //Builds the connection segment from a JSON object.
    public ConnectionSegment(JsonObjectValue jsonObjectValue)
    throws SJsonParserException
    {
        this.sourceSPin=null;
        this.targetSPin=null; 
        //only the IDs of the source and target pins are stored; the pins are resolved later
        sourceSPinID=jsonObjectValue.getIntFieldValue(FIELD_SOURCE_PIN_ID);
        targetSPinID=jsonObjectValue.getIntFieldValue(FIELD_TARGET_PIN_ID);

        //check if list of points of the figure is included (it can be null)
        JsonArrayValue pointsArray=jsonObjectValue.getArrayFieldValue(FIELD_POINTS,null);
        if(pointsArray != null)
        {
            // A present but empty points array also leaves the graph segment null.
            this.graphConnectionSegment=null;

            //if points array is not empty, create figure to include the points
            int nPoints=pointsArray.getSize();
            if(nPoints>0)
            {
                int[] xPoints=new int[nPoints];
                int[] yPoints=new int[nPoints];
                for(int i=0;i<nPoints;i++)
                {
                    JsonObjectValue pointObject=pointsArray.getObjectItemValue(i);
                    xPoints[i]=pointObject.getIntFieldValue(FIELD_X);
                    yPoints[i]=pointObject.getIntFieldValue(FIELD_Y);
                }
                this.graphConnectionSegment=new GraphConnectionSegment(this,xPoints,yPoints,nPoints);
            }
        } 
    }

    public final void save(JsonGenerator jGen)
    throws IOException
    {
        jGen.writeStartObject();
            jGen.writeNumberField(FIELD_SOURCE_PIN_ID,sourceSPinID);
            jGen.writeNumberField(FIELD_TARGET_PIN_ID,targetSPinID);
            // The loading constructor leaves graphConnectionSegment null when the points array is
            // missing or empty, so the points are written only when a graph segment is attached.
            if(graphConnectionSegment!=null)
            {
            FigConnectionSegment figConnectionSegment=graphConnectionSegment.getFigConnectionSegment();
            int nPoints=figConnectionSegment.getNumPoints();
            int[] xPoints=figConnectionSegment.getXs();
            int[] yPoints=figConnectionSegment.getYs();
            jGen.writeFieldName(FIELD_POINTS);
            jGen.writeStartArray();
                for(int i=0;i<nPoints;i++)
                {
                    jGen.writeStartObject();
                        jGen.writeNumberField(FIELD_X,xPoints[i]);
                        jGen.writeNumberField(FIELD_Y,yPoints[i]);
                    jGen.writeEndObject();
                }
            jGen.writeEndArray();
            }
        jGen.writeEndObject();
    }

    //resolves the pins of the segment within its connection and adds the segment to the graph model
    public void rebuildSegment()
    {
        // Requires setConnection() to have been called first, since the pins are looked up by ID
        // only within the owning connection.
        sourceSPin=connection.getPinByID(sourceSPinID);
        targetSPin=connection.getPinByID(targetSPinID);

        // If either pin ID is not found in the connection, the segment is left out of the graph
        // model without any report, and the pin fields stay null.
        if (sourceSPin!=null && targetSPin!=null)
        {   //reconnect the graph segment to the graph pins
            DefaultGraphModel model=Element.getApplicationController().getGraphModel();
            // Coordinates are corrected before connect() so that the edge is attached to the graph
            // pins with its adjusted points.
            if(graphConnectionSegment==null)
            {   //no points were saved: the wire is drawn straight, as when it is first drawn
                graphConnectionSegment=new GraphConnectionSegment();
                graphConnectionSegment.setConnectionSegment(this);
            }
            graphConnectionSegment.correctCoordinates();
            graphConnectionSegment.connect(model, sourceSPin.getGraphPin(),targetSPin.getGraphPin());
            // The edge is added to the model only after it has been connected to both graph pins.
            model.addEdge(graphConnectionSegment);
        }
    }

    public void deleteFromSimulationModel()
    {
        connection.removeSegment(this);
    }

    public boolean connects(Pin sourcePin,Pin targetPin)
    {
        // The comparison is by ID and ignores direction, so swapping source and target still
        // matches; if both pins share one ID, a single end matching is enough.
        return includes(sourcePin) && includes(targetPin);
    }

    public boolean includes(Pin pin)
    {
        if(pin==null)
        {
            return false;
        }
        
        int pinID=pin.getElementID();
        return pinID==sourceSPinID || pinID==targetSPinID;
    }

    public Connection getConnection()
    {
        return connection;
    }

    public void setConnection(Connection newConnection)
    {
        connection=newConnection;
    }
    public Pin getSourceSPin()
    {
        return sourceSPin;
    }
    
    public void setSourceSPin(Pin pin)
    {
        sourceSPin=pin;
    }

    public Pin getTargetSPin()
    {
        return targetSPin;
    }

    public void setTargetSPin(Pin pin)
    {
        targetSPin=pin;
    }

    public GraphConnectionSegment getGraphConnectionSegment()
    {
        return graphConnectionSegment;
    }

}
