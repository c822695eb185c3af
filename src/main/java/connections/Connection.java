package connections;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ElementWithPins;
import core.Globals;

import exceptions.SJsonParserException;

import java.awt.Color;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import pins.Pin;

/**
 * A net: the wire segments drawn between pins and the pins they join. In simulation it takes the
 * value its pins drive (high impedance if none drives it, a wired OR if several do) and passes it
 * on to the pins that read it.
 */
public class Connection extends ElementWithPins
{
    protected static final String FIELD_SEGMENTS="segments";

    //colours shown in simulation when connection colours are on
    private static final Color DEFAULT_COLOR=Color.BLACK;
    private static final Color DEFAULT_PIN_COLOR=Color.WHITE;
    private static final Color ZERO_COLOR=new Color(0,150,0);
    private static final Color NOT_ZERO_COLOR=Color.RED;
    private static final Color HIGH_IMPEDANCE_COLOR=Color.BLUE;

    protected Vector<ConnectionSegment> segmentVector=new Vector<ConnectionSegment>();
    private int connectionValue;

    //new connection made of a segment just drawn between two pins
    public Connection(ConnectionSegment segment)
    {
        // The width comes from the source pin of the first segment; the name is left null.
        super(null,segment.getSourceSPin().getElementNBits());
        addSegment(segment);
    }

    //the segments find their pins in rebuildSegments(), once the modules have been loaded
    public Connection(JsonObjectValue jsonObjectValue)
    throws SJsonParserException
    {
        super(jsonObjectValue);
        // Only the segment data is read here; pins are linked later by rebuildSegments.
        JsonArrayValue segmentsArray=jsonObjectValue.getArrayFieldValue(FIELD_SEGMENTS);
        for(int i=0;i<segmentsArray.getSize();i++)
        {
            segmentVector.add(new ConnectionSegment(segmentsArray.getObjectItemValue(i)));
        }
    }

    @Override
    protected void initTransientData()
    {
        super.initTransientData();
        connectionValue=Pin.HIGH_IMPEDANCE;
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException
    {
        super.savePersistentData(jGen);
        jGen.writeFieldName(FIELD_SEGMENTS);
        jGen.writeStartArray();
            for(ConnectionSegment segment:segmentVector)
            {
                segment.save(jGen);
            }
        jGen.writeEndArray();
    }

    public void rebuildSegments()
    {
        for(ConnectionSegment segment:segmentVector)
        {
            // The segment is given its connection first, so rebuilding it can refer back to this
            // net.
            segment.setConnection(this);
            segment.rebuildSegment();
        }
    }

    public Pin getPinByID(int pinID)
    {
        for(Pin pin:pinVector)
        {
            if(pin.getElementID()==pinID)
            {
                return pin;
            }
        }
        // Null when no pin of this net has that identifier.
        return null;
    }

    //pins of different modules may have the same name, so only the same pin is refused
    @Override
    public boolean addPin(Pin pin)
    {
        // Returns false for a pin already present, so pins shared by several segments appear once.
        return !pinVector.contains(pin) && pinVector.add(pin);
    }

    //removes the segments of a deleted pin, each from the connection that holds it by then
    @Override
    public void removePin(Pin pin)
    {
        // A copy is iterated, since removeSegment replaces segmentVector and may move segments to
        // new connections.
        for(ConnectionSegment segment:new Vector<ConnectionSegment>(segmentVector))
        {
            if(segment.includes(pin))
            {
                // The owner is asked, since an earlier removal in this loop may have moved the
                // segment to a split-off connection.
                segment.getConnection().removeSegment(segment);
            }
        }
    }

    //////////////////
    //// SIMULATION ////
    //////////////////

    @Override
    public void update()
    {
        int newValue=Pin.HIGH_IMPEDANCE;
        for(Pin pin:pinVector)
        {
            if(pin.isDriving())
            {
                // The first driving pin sets the value and later ones are ORed in; drivers 0b0101
                // and 0b0011 give 0b0111. HIGH_IMPEDANCE is never ORed.
                newValue=(newValue==Pin.HIGH_IMPEDANCE)? pin.getDrivenValue() : newValue|pin.getDrivenValue();
            }
        }
        // Only the colour refresh depends on the change; pins are told the value either way.
        boolean valueChanged=(newValue!=connectionValue);
        connectionValue=newValue;
        //every pin is told, since a pin reset after the last update may read an old value
        for(Pin pin:pinVector)
        {
            pin.setPinValueFromConnection(connectionValue);
        }
        if(valueChanged && applicationController.doesShowConnectionColors())
        {
            updateConnectionColor(true);
        }
    }

    //the value on the connection, or Pin.HIGH_IMPEDANCE
    public int getConnectionValue()
    {
        return connectionValue;
    }

    @Override
    public void resetSim()
    {
        super.resetSim();
        // After a reset the net reads as undriven until the next update.
        connectionValue=Pin.HIGH_IMPEDANCE;
        if(applicationController.doesShowConnectionColors())
        {
            updateConnectionColor(true);
        }
    }

    @Override
    public void applicationModeChanged(Globals.ApplicationMode newApplicationMode)
    {
        super.applicationModeChanged(newApplicationMode);
        // Colours are set on every mode change, so leaving simulation restores the default
        // colours.
        updateConnectionColor(applicationController.doesShowConnectionColors());
    }

    //colours the wires and pins by value in simulation, or gives them back their default colours
    public void updateConnectionColor(boolean showColors)
    {
        Color color=DEFAULT_COLOR;
        Color pinColor=DEFAULT_PIN_COLOR;
        if(showColors && applicationController.isApplicationModeSimulation())
        {
            // Blue means undriven, green zero, red any other value; pins take the wire's colour.
            color=(connectionValue==Pin.HIGH_IMPEDANCE)? HIGH_IMPEDANCE_COLOR : (connectionValue==0)? ZERO_COLOR : NOT_ZERO_COLOR;
            pinColor=color;
        }
        for(ConnectionSegment segment:segmentVector)
        {
            segment.getGraphConnectionSegment().getFigConnectionSegment().setColor(color);
        }
        for(Pin pin:pinVector)
        {
            pin.getGraphPin().getFigPin().setColor(pinColor);
        }
    }

    ///////////////
    //// EDITING ////
    ///////////////

    public ConnectionSegment getSegment(Pin sourcePin,Pin targetPin)
    {
        for(ConnectionSegment segment:segmentVector)
        {
            if(segment.connects(sourcePin,targetPin))
            {
                return segment;
            }
        }
        return null;
    }

    //takes in the segment and its pins
    public void addSegment(ConnectionSegment segment)
    {
        // The segment is stored before its pins are linked, so the pins can be found through it.
        segmentVector.add(segment);
        segment.setConnection(this);
        attachPin(segment.getSourceSPin());
        attachPin(segment.getTargetSPin());
    }

    private void attachPin(Pin pin)
    {
        // The pin is pointed here even when addPin refuses it as a duplicate.
        pin.setConnection(this);
        addPin(pin);
    }

    //takes over the segments and pins of the other connection, which is then deleted
    public void mergeWith(Connection otherConnection)
    {
        // Segments and pins are moved before the other connection is deleted.
        for(ConnectionSegment segment:otherConnection.segmentVector)
        {
            segmentVector.add(segment);
            segment.setConnection(this);
        }
        for(Pin pin:otherConnection.pinVector)
        {
            attachPin(pin);
        }
        applicationController.deleteConnection(otherConnection);
    }

    // Drops the segment and the pins left without a segment. If the other segments fall apart into
    // several nets, the first net stays in this connection and each other one becomes a new
    // connection; with no segment left, this connection is deleted.
    public void removeSegment(ConnectionSegment segment)
    {
        // A segment no longer in this net is ignored, so a second removal does nothing.
        if(!segmentVector.remove(segment))
        {
            return; //already removed, e.g. with a deleted pin
        }
        Vector<ConnectionSegment> otherSegments=new Vector<ConnectionSegment>(segmentVector);
        // The net holding the first remaining segment stays in this connection.
        segmentVector=takeNet(otherSegments);
        while(!otherSegments.isEmpty())
        {
            Vector<ConnectionSegment> net=takeNet(otherSegments);
            // The split-off net takes its width from its first segment's source pin.
            Connection newConnection=new Connection(net.remove(0));
            for(ConnectionSegment netSegment:net)
            {
                // addSegment points the pins of the split-off net at the new connection, which the
                // pin loop below relies on.
                newConnection.addSegment(netSegment);
            }
            applicationController.addConnection(newConnection);
        }

        // A copy is iterated, since pins are removed inside the loop.
        for(Pin pin:new Vector<Pin>(pinVector))
        {
            // Pins still pointing here but touched by no segment are freed.
            if(pin.getConnection()==this && !isWired(pin))
            {
                pin.setConnection(null);
            }
            // Pins that are freed or now belong to a split-off net leave this connection's list.
            if(pin.getConnection()!=this)
            {
                pinVector.remove(pin);
            }
        }
        // With no segment left, the connection itself is deleted.
        if(segmentVector.isEmpty())
        {
            applicationController.deleteConnection(this);
        }
    }

    private boolean isWired(Pin pin)
    {
        for(ConnectionSegment segment:segmentVector)
        {
            if(segment.includes(pin))
            {
                return true;
            }
        }
        return false;
    }

    //removes from the segments, and returns, the first one together with all the segments wired to it
    private static Vector<ConnectionSegment> takeNet(Vector<ConnectionSegment> segments)
    {
        // An empty list gives an empty net.
        Vector<ConnectionSegment> net=new Vector<ConnectionSegment>();
        if(!segments.isEmpty())
        {
            net.add(segments.remove(0));
        }
        // The net grows while it is walked, so segments reached through newly added ones join too:
        // from A-B, C-D, B-C it collects A-B, then B-C through B, then C-D through C.
        for(int i=0;i<net.size();i++)
        {
            Pin sourcePin=net.get(i).getSourceSPin();
            Pin targetPin=net.get(i).getTargetSPin();
            Iterator<ConnectionSegment> iterator=segments.iterator();
            while(iterator.hasNext())
            {
                ConnectionSegment segment=iterator.next();
                if(segment.includes(sourcePin) || segment.includes(targetPin))
                {
                    net.add(segment);
                    iterator.remove();
                }
            }
        }
        return net;
    }

    @Override
    public String toString()
    {
        return getName();
    }
}
