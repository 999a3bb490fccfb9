package edu.bu.signstream.grepresentation.fields;

import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Bound;
import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;

/**
 * Base Class for representation of an entity.
 *
 */
public abstract class EventsEntity extends JPanel implements Event
{
    /** The serial version. */
    private static final long serialVersionUID = 1L;

    /** Flag that indicates whether the entity is in selected (on) state. */
    protected boolean selected = false;

    /** flag that indicates whether the entity is highlighted (light is on). */
    private boolean highlighted = false;

    /** The entity id. */
    private String id = "";

    /** The references entity id. */
    private String refEntityId = "";

    /** The color. */
    private Color color = null;

    /** The field to which this entity belongs to. */
    private Field field;
    
    /**
     * Cached result of updateParentEntity. It stays null when no single utterance contains this
     * entity.
     */
    private PresentationEventsEntity parentEntity = null;

    /** The segment panel. */
    protected SignStreamSegmentPanel segmentPanel = null;

    /**
     * Constructs the entity.
     *
     * @param segmentPanel the parent representation
     * @param field the parent field
     */
    public EventsEntity(SignStreamSegmentPanel segmentPanel, Field field)
    {
        this.field = field;
        this.segmentPanel = segmentPanel;
    }

    /**
     * Gets the sign stream segment panel.
     *
     * @return sign stream segment panel
     */
    public SignStreamSegmentPanel getSignStreamSegmentPanel()
    {
        return segmentPanel;
    }

    /**
     * Gets the corresponding SS3Entity.
     *
     * @return the data of entity
     */
    public abstract SS3Entity getSS3Entity();

    /**
     * Sets the color.
     *
     * @param color the color
     */
    public void setColor(Color color)
    {
        this.color = color;
    }

    /**
     * Gets the color.
     *
     * @return the color
     */
    public Color getColor()
    {
        return color;
    }

    /**
     * Precedence: selected or highlighted gives black, then this entity's color, then the field's,
     * then the coding-scheme field's, and otherwise black. getField() must be non-null because the
     * scheme lookup runs before any check.
     */
    public Color color()
    {
        SS3CodingScheme dbScheme =
                segmentPanel.getSS3Database().getSS3CodingScheme();

        Field field = getField();

        SS3Field csField = dbScheme.getField(field.getFieldID());

        if(isSelected())
        {
            return Color.BLACK;
        }
        else if(isHighlighted())
        {
            return Color.BLACK;
        }
        else if(getColor()!=null)
        {
            return getColor();
        }
        else if(field.getColor()!=null)
        {
            return field.getColor();
        }
        else if(csField!=null && csField.getColor()!=null)
        {
            return csField.getColor();
        }
        return Color.BLACK;
    }

    /**
     * Sets the ID.
     *
     * @param id the new id
     */
    public void setID(String id)
    {
        this.id = id;
    }

    /**
     * Gets the ID.
     *
     * @return the ID
     */
    public String getID()
    {
        return id;
    }

    /**
     * Sets the referenced entity id.
     *
     * @param refEntityId the new referenced entity id
     */
    public void setRefEntityId(String refEntityId)
    {
        this.refEntityId = refEntityId;
    }

    /**
     * Gets the referenced entity id.
     *
     * @return the referenced entity id
     */
    public String getRefEntityId()
    {
        return refEntityId;
    }

    /**
     * Gets the first event.
     *
     * @return the first event
     */
    public abstract Event getFirstEvent();

    /**
     * Gets the last event.
     *
     * @return the last event
     */
    public abstract Event getLastEvent();

    /* (non-Javadoc)
     * @see edu.bu.signstream.grepresentation.fields.Event#isSelected()
     */
    public boolean isSelected()
    {
        return selected;
    }

    /* (non-Javadoc)
     * @see edu.bu.signstream.grepresentation.fields.Event#highlight(boolean)
     */
    public void highlight(boolean highlight)
    {
        highlighted = highlight;
    }

    /* (non-Javadoc)
     * @see edu.bu.signstream.grepresentation.fields.Event#isHighlighted()
     */
    public boolean isHighlighted()
    {
        return highlighted;
    }

    /* (non-Javadoc)
     * @see edu.bu.signstream.grepresentation.fields.Event#getStartTimeCoordinate()
     */
    public double getStartTimeCoordinate()
    {
        // Converted through the current zoomer, so the coordinate changes with zoom.
        return segmentPanel.getZoomer().getCoordinateTimeConvertor().convertTimeInfoToCoordinate(getStartTimeInfo());
    }

    /* (non-Javadoc)
     * @see edu.bu.signstream.grepresentation.fields.Event#getEndTimeCoordinate()
     */
    public double getEndTimeCoordinate()
    {
        return segmentPanel.getZoomer().getCoordinateTimeConvertor().convertTimeInfoToCoordinate(getEndTimeInfo());
    }

    /* (non-Javadoc)
     * @see edu.bu.signstream.grepresentation.fields.Event#setStartTimeCoordinate(double)
     */
    public void setStartTimeCoordinate(double coord)
    {
        // The coordinate is rounded to the nearest whole unit (12.5 becomes 13) and expressed in
        // the video time range.
        setStartTimeInfo(
            TimeRange.ABSOLUTE
                .time(Math.round(coord), TimeUnit.COORDINATE)
                .in(SS3Singleton.getVideoTimeRange())
        );
    }

    /* (non-Javadoc)
     * @see edu.bu.signstream.grepresentation.fields.Event#setEndTimeCoordinate(double)
     */
    public void setEndTimeCoordinate(double coord)
    {
        setEndTimeInfo(
            TimeRange.ABSOLUTE
                .time(Math.round(coord), TimeUnit.COORDINATE)
                .in(SS3Singleton.getVideoTimeRange())
        );
    }

    /**
     * Built fresh from the current start and end on every call.
     */
    public Interval interval()
    {
        return new Interval(getStartTimeInfo(), getEndTimeInfo());
    }

    /**
     * Inclusive by default, so a time equal to the start or the end counts as contained.
     */
    public boolean contains(Time time)
    {
        return interval().contains(time, Bound.INCLUSIVE);
    }

    public boolean contains(Time time, Bound b)
    {
        return interval().contains(time, b);
    }

    public boolean overlaps(Interval o)
    {
        return interval().overlaps(o, Bound.INCLUSIVE);
    }

    public boolean overlaps(Interval o, Bound b)
    {
        return interval().overlaps(o, b);
    }

    /**
     * Inclusive test that assumes each pair is ordered start <= end. Touching ranges overlap:
     * 100–200 and 200–300 give true.
     */
    public boolean overlaps(Time start, Time end)
    {
        Time x0 = getStartTimeInfo();
        Time x1 = getEndTimeInfo();
        return start.lessThanOrEq(x1) && end.greaterThanOrEq(x0);
    }

    /**
     * Check if the entity contains to the x coordinate.
     *
     * @param x
     *            x coordinate
     * @return true if the entity contains x coordinate.
     * @deprecated please use {@link #contains(Time)} or{@link #contains(Time, Bound)})
     */
    @Deprecated
    public boolean contains(double x)
    {
        double startCoord = getStartTimeCoordinate();
        double endCoord = getEndTimeCoordinate();

        // A zero-length entity is widened by 5 coordinate units on each side so it can still be
        // hit. An entity at 300 covers 295..305.
        if (getStartTimeInfo().doubleValue() == getEndTimeInfo().doubleValue()) // when start and end is the same coordinate
        {
            startCoord -= 5;
            endCoord += 5;
        }

        // Accepts a reversed range by swapping the comparison.
        if (startCoord > endCoord)
        {
            return (endCoord <= x && x <= startCoord);
        }
        else
        {
            return (startCoord <= x && x <= endCoord);
        }
    }

    /**
     * Check if the entity is inside the element.
     *
     * @param x1
     *            x1 coordinate
     * @param x2
     *            x2 coordinate
     * @return true if the entity is inside the element.
     * @deprecated
     */
    @Deprecated
    public boolean isEntityInsideElement(double x1, double x2)
    {
        // Strict comparison, so an entity touching x1 or x2 does not count as inside.
        return x1 < getStartTimeCoordinate() && x2 > getEndTimeCoordinate();
    }

    /**
     * Check if the entity is overlapping with selected region.
     *
     * @param coordx1
     *            x1 coordinate
     * @param coordx2
     *            x2 coordinate
     * @return true if the entity is overlapping with selected region.
     * @deprecated
     */
    @Deprecated
    public boolean isOverlapping(double coordx1, double coordx2)
    {
        double startCoord = getStartTimeCoordinate();

        double endCoord = getEndTimeCoordinate();

        // True only when the entity's start or end lies within [coordx1, coordx2]. An entity
        // spanning 0–100 gives false for a region of 40–60.
        return ((coordx1 <= startCoord && coordx2 >= startCoord) || (coordx1 <= endCoord && coordx2 >= endCoord));
    }

     /**
     * Select entity if an event under selection.
     *
     * @return true if a field has been changed.
     */
    public abstract boolean selectEntityIfEventSelected();

    /**
     * Select an event in an entity under selection.
     *
     * @return true if a field has been changed.
     */
    public abstract boolean selectEventIfEntitySelected();

    /**
     * Select the entity and the first event in the entity.
     *
     * @return True if a field has been changed.
     */
    public abstract boolean select();

    /* (non-Javadoc)
     * @see edu.bu.signstream.grepresentation.fields.Event#unselect()
     */
    public abstract boolean unselect();

    /**
     * Adjust the entity due to the videoFrame start time.
     *
     * @param oldVideoStartTime
     *            old start time
     * @param newVideoStartTime
     *            new start time
     * @return true if the start and end times were changed.
     */
    public abstract boolean adjustEntity(int oldVideoStartTime, int newVideoStartTime);

    /**
     * Gets selected event.
     *
     * @return Event
     */
    public abstract Event getSelectedEvent();

    /**
     * Reset this entity.
     */
    public abstract void reset();

    /**
     * Deletes entity.
     *
     * @return true if entity is was deleted
     */
    public abstract boolean delete();

    /**
     * Gets the event at the coordinate.
     *
     * @param coordinate
     *            position where the event should be found.
     * @return Event at that coordinate. null if there is no event.
     */
    public abstract Event getEventAt(double coordinate);

    /**
     * Gets the array with features and events that we should add to the menu.
     *
     * @return string array with names of features that we should add or empty array.
     */
    public abstract ArrayList<String> getEventsToAdd();

    /**
     * Gets the list of events of this entity.
     *
     * @return list of events
     */
    public abstract ArrayList<Event> getEventsList();

    /**
     * Gets the tool tip text.
     *
     * @param eventIndex
     *            index of event if there is an event at current coordinates, or -1 if there is no event.
     * @return the tool tip text of this entity (or tool tip of the entity).
     */
    public abstract String getToolTipText(int eventIndex);

    /**
     * Select event at coordinate.
     *
     * @param coordinate
     *            coordinate
     * @return true if a field value was updated.
     */
    public abstract boolean selectEvent(double coordinate);

    /**
     * Paints the entity.
     *
     * @param g2
     *            2D drawing object
     * @param segmentPanelZoom
     *            zoom
     * @param font
     *            the font that is using for drawing an entity
     */
    public abstract void paint(Graphics2D g2, double segmentPanelZoom, Font font);

    /* (non-Javadoc)
     * @see edu.bu.signstream.grepresentation.fields.Event#toString()
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer("EventEntity: startTime = ");
        Time startTimeInfo = getStartTimeInfo();
        Time endTimeInfo = getEndTimeInfo();
        if(startTimeInfo==null)
        {
            buffer.append(" null ");
        }
        else
        {
            buffer.append(startTimeInfo.doubleValue() + " " + startTimeInfo.unit());
        }

        buffer.append(", endTime = ");
        if(endTimeInfo==null)
        {
            buffer.append(" null ");
        }
        else
        {
            buffer.append(endTimeInfo.doubleValue() + " " + endTimeInfo.unit());
        }

        return buffer.toString();
    }

    /**
     * Highlight the entity.
     */
    public void highlight()
    {
        highlighted = true;
    }

    /**
     * Unhighlight the entity.
     */
    public void unhighlight()
    {
        highlighted = false;
    }

    /**
     * Gets the field.
     *
     * @return field to which this belongs
     */
    public Field getField()
    {
        return field;
    }

    /**
     * Sets the field to which this belongs.
     *
     * @param field the new field
     */
    public void setField(Field field)
    {
        this.field = field;
    }

    /**
     * Get the entity that is an ancestor for this one, according to the utterance-field.
     *
     * null if this entity is not explicitly tied to any utterance (else there would be more than one ancestor),
     * or if this happens to be an utterance (it can't be an ancestor of itself).
     */
    public PresentationEventsEntity getParentEntity()
    {
        return this.parentEntity;
    }
    
    /**
     * Set the entity that is an ancestor for this one, according to the utterance-field.
     */
    public void setParentEntity(PresentationEventsEntity parentEntity)
    {
        this.parentEntity = parentEntity;
    }
    
    /**
     * Searches every track of the currently open database and returns the first match. The list is
     * iterated as Object and each element is cast to SS3Track.
     */
    private static SS3Entity findEntity(String id)
    {
        SS3Database db = SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel().getSS3Database();

        for( Object whyIsThisAnObject : db.getTracksList() )
        {
            SS3Track track = (SS3Track) whyIsThisAnObject;
            SS3Entity e = track.getSS3Entity(id);
            if(e!=null)
            {
                return e;
            }
        }

        return null;
    }
    
    /**
     * An id found in no track resolves to no parent.
     */
    private static PresentationEventsEntity calcParentEntity(String id, PresentationField field, Set<String> visited)
    {
        SS3Entity entity = findEntity(id);

        return entity == null
            ? null
            : calcParentEntity(entity, field, visited);
    }
    
    private static PresentationEventsEntity calcParentEntity(SS3Entity entity, PresentationField field, Set<String> visited)
    {
        if( entity.getItems().isEmpty() )
        {
            // an entity without items has no parent
            return null;
        }

        // Finds the first parent-field entity containing the start time and the first containing
        // the end time, both inclusively. An utterance is kept only when both are the same object.
        // Where two utterances share a boundary, the order of getEntities decides which one is
        // found.
        PresentationEventsEntity
        start = (PresentationEventsEntity) field.getEntities()
            .stream()
            .filter( e -> e.contains( entity.getStartTimeInfo(), Bound.INCLUSIVE) )
            .findFirst()
            .orElse(null)
        ,
        end = (PresentationEventsEntity) field.getEntities()
            .stream()
            .filter( e -> e.contains( entity.getEndTimeInfo(), Bound.INCLUSIVE ))
            .findFirst()
            .orElse(null)
        ,
        utterance = start == end ? start : null;

        // Marks the entity visited before following links, so cyclic references terminate. Each id
        // is followed at most once per top-level call, even when reached through different links.
        visited.add( entity.getID() );

        // Is this entity dependent on another entity on the parent field, or its ancestral line ?
        // If so, then make sure that other entity is also contained in the same utterance-entity.

        if( entity.getRefEntityId() != null && ! entity.getRefEntityId().isBlank() && !visited.contains( entity.getRefEntityId() ) )
        {
            utterance = utterance == calcParentEntity( entity.getRefEntityId(), field, visited )
                ? utterance
                : null
                ;
        }

        if( entity.getDependentApexEntityID() != null && ! entity.getDependentApexEntityID().isBlank() && !visited.contains( entity.getDependentApexEntityID() ) )
        {
            utterance = utterance == calcParentEntity( entity.getDependentApexEntityID(), field, visited )
                ? utterance
                : null
                ;
        }

        if( entity.getDependentGestureEntityID() != null && ! entity.getDependentGestureEntityID().isBlank() && !visited.contains( entity.getDependentGestureEntityID() ) )
        {
            utterance = utterance == calcParentEntity( entity.getDependentGestureEntityID(), field, visited )
                ? utterance
                : null
                ;
        }

        if( entity.getDependentGestureTypeEntityID() != null && ! entity.getDependentGestureTypeEntityID().isBlank() && !visited.contains( entity.getDependentGestureTypeEntityID() ) )
        {
            utterance = utterance == calcParentEntity( entity.getDependentGestureTypeEntityID(), field, visited )
                ? utterance
                : null
                ;
        }

        if( entity.getDependentGlossEntityID() != null && ! entity.getDependentGlossEntityID().isBlank() && !visited.contains( entity.getDependentGlossEntityID() ) )
        {
            utterance = utterance == calcParentEntity( entity.getDependentGlossEntityID(), field, visited )
                ? utterance
                : null
                ;
        }

        if( entity.getDependentHandEntityID() != null && ! entity.getDependentHandEntityID().isBlank() && !visited.contains( entity.getDependentHandEntityID() ) )
        {
            utterance = utterance == calcParentEntity( entity.getDependentHandEntityID(), field, visited )
                ? utterance
                : null
                ;
        }

        if( entity.getDependentHandEntityID() != null && ! entity.getDependentHandEntityID().isBlank() && !visited.contains( entity.getDependentHandEntityID() ) )
        {
            utterance = utterance == calcParentEntity( entity.getDependentHandEntityID(), field, visited )
                ? utterance
                : null
                ;
        }

        if( entity.getDependentHandShapeEntityID() != null && ! entity.getDependentHandShapeEntityID().isBlank() && !visited.contains( entity.getDependentHandShapeEntityID() ) )
        {
            utterance = utterance == calcParentEntity( entity.getDependentHandShapeEntityID(), field, visited )
                ? utterance
                : null
                ;
        }

        if( entity.getDependentLocationEntityID() != null && ! entity.getDependentLocationEntityID().isBlank() && !visited.contains( entity.getDependentLocationEntityID() ) )
        {
            utterance = utterance == calcParentEntity( entity.getDependentLocationEntityID(), field, visited )
                ? utterance
                : null
                ;
        }

        if( entity.getDependentOrientationEntityID() != null && ! entity.getDependentOrientationEntityID().isBlank() && !visited.contains( entity.getDependentOrientationEntityID() ) )
        {
            utterance = utterance == calcParentEntity( entity.getDependentOrientationEntityID(), field, visited )
                ? utterance
                : null
                ;
        }

        if( entity.getDependentSignTypeEntityID() != null && ! entity.getDependentSignTypeEntityID().isBlank() && !visited.contains( entity.getDependentSignTypeEntityID() ) )
        {
            utterance = utterance == calcParentEntity( entity.getDependentSignTypeEntityID(), field, visited )
                ? utterance
                : null
                ;
        }

        return utterance;
    }

    /**
     * Calculate the entity that is an ancestor for this one, according to the utterance-field.
     *
     * null if this entity is not explicitly tied to any utterance (else there would be more than one ancestor),
     * or if this happens to be an utterance (it can't be an ancestor of itself).
     */
    public void updateParentEntity()
    {
        // Requires a non-null field. The utterance field is the parent field of this entity's
        // field.
        PresentationField utteranceField = this.field.getParentField();

        // Nothing to compute without a parent field or for presentation entities themselves.
        if( utteranceField == null || this instanceof PresentationEventsEntity )
        {
            return;
        }

        // Uses a fresh visited set on each call, so earlier calculations do not suppress links.
        PresentationEventsEntity parent = calcParentEntity( this.getSS3Entity(), utteranceField, new HashSet<String>() );

        this.setParentEntity( parent );
    }

}
