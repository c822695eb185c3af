/*
 * Graph-model edge for one wire segment, tying a FigConnectionSegment presentation to a
 * ConnectionSegment in the circuit model. connect runs when the editor joins two pins. After the
 * superclass links the ports, it starts a new Connection, adds the segment to the connection
 * already on a pin, or merges the two pins' connections. It refuses a second segment between the
 * same pin pair. Deletion and the string id both go through the model segment.
 */
package gef;

import connections.Connection;
import connections.ConnectionSegment;

import core.Element;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.presentation.NetEdge;
import org.tigris.gef.presentation.FigEdge;

import pins.Pin;

public class GraphConnectionSegment extends NetEdge {

    private FigConnectionSegment figConnectionSegment;
    private ConnectionSegment connectionSegment;

    public GraphConnectionSegment() {
        // A segment made this way has no model segment until connect succeeds.
        figConnectionSegment = new FigConnectionSegment(this);
        connectionSegment = null;
    }

    public GraphConnectionSegment(ConnectionSegment connSegment, int[] xPoints, int[] yPoints, int numPoints) {
        figConnectionSegment = new FigConnectionSegment(this, xPoints, yPoints, numPoints);
        connectionSegment = connSegment;
    }

    public FigEdge makePresentation(Layer layer)  {
        // Returns the figure made in the constructor; the layer is not used.
        return figConnectionSegment;
    }

    /**
     * Segments whose model segment or connection is not set yet all share the empty id.
     */
    public String getId() { return toString(); }


    public FigConnectionSegment getFigConnectionSegment() {
        return figConnectionSegment;
    }

    public ConnectionSegment getConnectionSegment() {
        return connectionSegment;
    }

    public void setConnectionSegment(ConnectionSegment connSegment) {
         connectionSegment = connSegment;
    }

    public boolean connect(GraphModel gm, Object srcPort, Object destPort) {

        boolean connectSuccess = super.connect(gm, srcPort, destPort);
        if (connectSuccess) {

            Element.getApplicationController().markCircuitChanged();

            Pin sourceSPin = ((GraphPin)srcPort).getSPin();
            Pin targetSPin = ((GraphPin)destPort).getSPin();
            Connection sourceConnection = sourceSPin.getConnection();
            Connection targetConnection = targetSPin.getConnection();

            if (sourceConnection == null ) {

                // Neither pin is connected yet, so a new segment founds a new Connection, which is
                // registered with the controller.
                if (targetConnection == null) {
                    connectionSegment = new ConnectionSegment(sourceSPin, targetSPin, this);
                    sourceConnection = new Connection(connectionSegment);
                    Element.getApplicationController().addConnection(sourceConnection);
                }
                else {
                    // A segment already joining these two pins is a duplicate: the existing one is
                    // selected and false is returned, so no second segment is made and this edge
                    // keeps its own segment.
                    ConnectionSegment existingSegment = targetConnection.getSegment(sourceSPin, targetSPin);
                    if (existingSegment != null) {
                        Element.getApplicationController().getEditor().getSelectionManager().select(
                           existingSegment.getGraphConnectionSegment().getFigConnectionSegment());
                        return false;
                    }
                    else {
                        connectionSegment = new ConnectionSegment(sourceSPin, targetSPin, this);
                        targetConnection.addSegment(connectionSegment);
                    }
                }
            }
            else {
                // Same duplicate check as in the target branch, made against the source's
                // connection.
                ConnectionSegment existingSegment = sourceConnection.getSegment(sourceSPin, targetSPin);
                if (existingSegment != null) {
                    Element.getApplicationController().getEditor().getSelectionManager().select(
                        existingSegment.getGraphConnectionSegment().getFigConnectionSegment());
                    return false;
                }
                else {
                    connectionSegment = new ConnectionSegment(sourceSPin, targetSPin, this);
                    sourceConnection.addSegment(connectionSegment);
                    // When the target pin already belonged to another connection, the two are
                    // merged into one. If both pins were already in the same connection, only the
                    // segment is added.
                    if (targetConnection != null && sourceConnection != targetConnection)
                        sourceConnection.mergeWith(targetConnection);
                }
            }
        }
        return connectSuccess;
    }

    public void correctCoordinates() {
		figConnectionSegment.correctCoordinates();
	}

    public void deleteFromModel() {
        // Outside design mode deletion is ignored entirely, both in the graph and in the
        // simulation model.
        if(Element.getApplicationController().isApplicationModeDesign()) {
            super.deleteFromModel();
            connectionSegment.deleteFromSimulationModel();
            Element.getApplicationController().markCircuitChanged();
        }
    }

    public String toString() {

      return (connectionSegment == null || connectionSegment.getConnection() == null)?
         "" : connectionSegment.getConnection().toString();
    }

}
