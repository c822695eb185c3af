package core;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

// Panel that lays out components in lines using a GroupLayout
public class DynamicGroupLayoutPanel extends JPanel
{
    private static final int DEFAULT_HORIZONTAL_GAP=20;
    private static final int DEFAULT_VERTICAL_GAP=10;

    private GroupLayout dynamicPanelLayout;
    private GroupLayout.ParallelGroup horizontalParGroup;
    private GroupLayout.SequentialGroup horizontalSeqGroup;
    private GroupLayout.SequentialGroup verticalSeqGroup;
    private GroupLayout.ParallelGroup verticalParGroup;
    /**
     * Stays true until the first component or gap is added; that first item opens the first line,
     * and gotoNextLine() does nothing while it is true.
     */
    private boolean firstComponent; //It allows to recognize if a component or a gap is the first item added

    private boolean verticallyCentered; //It specifies whether the components are vertically centered
    private boolean borderPadding; //It indicates if the panel border padding is included for the components

    public DynamicGroupLayoutPanel
    (boolean horizontallyCentered,boolean verticallyCentered,
    boolean useBorderPadding,boolean automaticSpacing)
    {
        //set the layout manager

        dynamicPanelLayout=new GroupLayout(this);
        this.setLayout(dynamicPanelLayout);

        //initialize fields and variables that depend on the style flags
        firstComponent=true;
        this.verticallyCentered=verticallyCentered;
        this.borderPadding=useBorderPadding;

        dynamicPanelLayout.setAutoCreateGaps(automaticSpacing); //add default short spaces between consecutive components placed in a row or column
        // Keeps the layout in step with the borderPadding field, which decides the vertical gap
        // above the first line.
        dynamicPanelLayout.setAutoCreateContainerGaps(borderPadding); //add default short spaces between first and last components and panel border

        //create parallel horizontal group (centered or aligned left)
        horizontalParGroup=dynamicPanelLayout.createParallelGroup
            ((horizontallyCentered)? GroupLayout.Alignment.CENTER : GroupLayout.Alignment.LEADING);

        //create sequential vertical group
        verticalSeqGroup=dynamicPanelLayout.createSequentialGroup();

        //make the horizontal parallel group the starting horizontal group
        dynamicPanelLayout.setHorizontalGroup(horizontalParGroup);

        //make the vertical sequential group the starting vertical group
        dynamicPanelLayout.setVerticalGroup(verticalSeqGroup);
    }

    public DynamicGroupLayoutPanel(boolean horizontallyCentered,boolean verticallyCentered,boolean useBorderPadding)
    {
        this(horizontallyCentered,verticallyCentered, useBorderPadding, true); //automatic spacing initially set
    }
    
    // Build a DynamicGroupLayoutPanel with default style (automatic spacing and border padding set)
    public DynamicGroupLayoutPanel(boolean horizontallyCentered,boolean verticallyCentered)
    {
        this(horizontallyCentered,verticallyCentered,true, true); //border padding and automatic spacing set
    }

    
    // Build a DynamicGroupLayoutPanel with default style (automatic spacing and border padding set), and adds the border with the
    // given title.
    public DynamicGroupLayoutPanel(boolean horizontallyCentered,boolean verticallyCentered,String borderTitle)
    {
        this(horizontallyCentered,verticallyCentered); //border padding and automatic spacing set
        this.setBorder(BorderFactory.createTitledBorder(borderTitle));
    }
    

public void setBorderPadding(boolean borderPadding)
{
    this.borderPadding=borderPadding;
    dynamicPanelLayout.setAutoCreateContainerGaps(borderPadding); //add default short spaces between first and last components and panel border
}

    private void createNewLine(int verticalGapHeight)
    {
        // Gaps are given in design units and scaled to the current GUI size. For example, the
        // default gap of 10 is passed through realComponentSize() before it is used.
        verticalSeqGroup.addGap(AbstractGui.applicationGui.realComponentSize(verticalGapHeight));

        //create a sequential horizontal group and add it to the parallel horizontal group
        horizontalSeqGroup=dynamicPanelLayout.createSequentialGroup();
        // Each line is its own horizontal sequence inside the shared parallel group, so lines are
        // aligned with each other according to the horizontal centering flag.
        horizontalParGroup.addGroup(horizontalSeqGroup);

        //create a parallel vertical group and add it to the sequential vertical group
        verticalParGroup=dynamicPanelLayout.createParallelGroup(
            (verticallyCentered)? GroupLayout.Alignment.CENTER : GroupLayout.Alignment.LEADING);
        // The parallel vertical group holds the components of one line, which are aligned
        // vertically with each other according to verticallyCentered.
        verticalSeqGroup.addGroup(verticalParGroup);

    }

    // It must be only called if there is at least one component added to the current line
    private void createNewLine()
    {
        createNewLine(DEFAULT_VERTICAL_GAP); //add vertical gap between lines
    }

    public void addHorizontalGap(int horizontalGapWidth)
    {
        if(firstComponent) //if it is the first added item, create the line
        {
            firstComponent=false;
            //the first line gets the default vertical gap only when border padding is used
            createNewLine((borderPadding)? DEFAULT_VERTICAL_GAP : 0);
        }
        //add horizontal gap scaled to the real component size
        horizontalSeqGroup.addGap(AbstractGui.applicationGui.realComponentSize(horizontalGapWidth));
    }

    public void addHorizontalSeparator()
    {
        addHorizontalGap(DEFAULT_HORIZONTAL_GAP); //default horizontal gap 
    }

    public void addComponent(Component component)
    {
        internalAddComponent(component,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
    }

    public void addComponent(Component component,int preferredWidth)
    {
        // The width is scaled to real size units; addComponentNoResize passes it through
        // unchanged.
        internalAddComponent(component,AbstractGui.applicationGui.realComponentSize(preferredWidth),GroupLayout.PREFERRED_SIZE);
    }

    // Adds a component with a preferred width without being resized in terms of real size units
    public void addComponentNoResize(Component component,int preferredWidth)
    {
        internalAddComponent(component,preferredWidth,GroupLayout.PREFERRED_SIZE);
    }

    public void addLabel(String labelText)
    {
        addComponent(new JLabel(labelText));
    }
    
    private void internalAddComponent(Component component,int preferredWidth,int preferredHeight)
    {
        if(firstComponent) //if it is the first added item, create the line
        {
            firstComponent=false;
            //the first line gets the default vertical gap only when border padding is used
            createNewLine((borderPadding)? DEFAULT_VERTICAL_GAP : 0);
        }
        //add component to horizontal group with the given preferred width and fixed size
        horizontalSeqGroup.addComponent(component,GroupLayout.PREFERRED_SIZE,preferredWidth,GroupLayout.PREFERRED_SIZE);
        //add component to vertical group with the given preferred height and fixed size
        verticalParGroup.addComponent(component,GroupLayout.PREFERRED_SIZE,preferredHeight,GroupLayout.PREFERRED_SIZE);
    }

    // It only goes to the next line if at least one item has been added
    public void gotoNextLine(int verticalGapHeight)
    {
         //only if at least one item has been added, create a new line
         if(!firstComponent)
         {
            createNewLine(verticalGapHeight);
         }   
    }
    
    public void gotoNextLine()
    {
         //only if at least one item has been added, create a new line
         if(!firstComponent)
         {
            createNewLine();
         }   
    }
}
