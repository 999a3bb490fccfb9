package edu.bu.signstream.grepresentation.fields.locationField;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.SingleEventEntity;
import edu.bu.signstream.grepresentation.fields.glossField.GlossChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.LocationConfig;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.LocationInfo;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.LocationType;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.Region;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Time;

import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The location of a gloss (fields 25000/25001): one region per location type, in the order of
 * the types, sharing the time of the gloss in equal consecutive parts. The whole entity is
 * selected as one event.
 */
public class LocationEntity extends SingleEventEntity {
	private static final long serialVersionUID = 1L;

	private ArrayList<LocationEvent> events = new ArrayList<LocationEvent>();
	private Time startTimeInfo;
	private Time endTimeInfo;
	private GlossChainedEventsEntity refGlossEntity = null;

	/**
	 * A location read from its saved entity. An item whose region is not in the location
	 * configuration has the region "none".
	 */
	public LocationEntity(SS3Entity entity, SignStreamSegmentPanel segmentPanel, Field field) {
		super(segmentPanel, field);
		setID(entity.getID());
		setRefEntityId(entity.getRefEntityId());
		LocationConfig config = SS3Singleton.getLocationConfig();
		for (SS3Item item : entity.getItemsAsList()) {
			Region region = config.getRegion(item.getLocationRegionID());
			events.add(new LocationEvent(item.getId(), config.getLocationType(item.getLocationTypeID()),
					region == null ? Region.NONE : region, item.getStartTimeInfo(), item.getEndTimeInfo()));
		}
		// Times are taken only when at least one item was read. An entity with no items keeps null
		// times, so paint and spreadEvents skip it. The items keep their saved times, because
		// nothing is spread here.
		if (!events.isEmpty()) {
			startTimeInfo = entity.getStartTimeInfo();
			endTimeInfo = entity.getEndTimeInfo();
		}
	}

	/**
	 * A location with the regions of the given information from start to end.
	 */
	public LocationEntity(String id, LocationInfo info, Time start, Time end, SignStreamSegmentPanel segmentPanel,
			Field field) {
		super(segmentPanel, field);
		setID(id);
		startTimeInfo = start;
		endTimeInfo = end;
		setLocationInfo(info);
	}

	public List<LocationEvent> getEvents() {
		return events;
	}

	/**
	 * Replaces the regions by those of the given information, one event per location type it has,
	 * in the order of the configured types.
	 */
	public void setLocationInfo(LocationInfo info) {
		ArrayList<LocationEvent> list = new ArrayList<LocationEvent>();
		for (LocationType type : SS3Singleton.getLocationConfig().getLocationTypes()) {
			Region region = info.getLocation(type);
			if (region != null) {
				// Each event takes the ID of its type. Because the loop goes over the types, a
				// location holds at most one event per type.
				list.add(new LocationEvent(type.getId() + "", type, region, startTimeInfo, endTimeInfo));
			}
		}
		// The list is replaced before spreading, because spreadEvents works on the events field.
		events = list;
		spreadEvents();
	}

	/**
	 * The regions of this location by type.
	 */
	public LocationInfo getLocationInfo() {
		LocationInfo info = new LocationInfo();
		for (LocationEvent event : events) {
			// Events without a type are left out, since they cannot be keyed in the information.
			if (event.getLocationType() != null) {
				info.setLocation(event.getLocationType(), event.getLocation());
			}
		}
		return info;
	}

	/**
	 * Whether every region of this location is "none".
	 */
	public boolean isRegionNone() {
		// A location with no events counts as "none".
		for (LocationEvent event : events) {
			if (!Region.NONE.getId().equals(event.getLocation().getId())) {
				return false;
			}
		}
		return true;
	}

	public GlossChainedEventsEntity getRefGlossEntity() {
		return refGlossEntity;
	}

	/**
	 * The gloss this location belongs to; its times are the gloss's times.
	 */
	public void setRefGlossEntity(GlossChainedEventsEntity gloss) {
		this.refGlossEntity = gloss;
		// A null gloss clears the reference but keeps the previous refEntityId.
		if (gloss != null) {
			setRefEntityId(gloss.getID());
		}
	}

	/**
	 * Takes the times of the gloss again after the gloss changed.
	 */
	public void updateTimes() {
		// Without a gloss start time, the current times and the spread are kept.
		if (refGlossEntity != null && refGlossEntity.getStartTimeInfo() != null) {
			startTimeInfo = refGlossEntity.getStartTimeInfo();
			endTimeInfo = refGlossEntity.getEndTimeInfo();
			spreadEvents();
		}
	}

	private void spreadEvents() {
		int n = events.size();
		// With no times there is nothing to spread, and the events keep the times they have.
		if (startTimeInfo == null || endTimeInfo == null) {
			return;
		}
		// Math.max avoids dividing by zero when there are no events; the loop then does not run.
		// For example, times 0 to 300 with three events give a step of 100 and parts 0-100,
		// 100-200 and 200-300.
		Duration step = endTimeInfo.distance(startTimeInfo).divide(Math.max(n, 1));
		for (int i = 0; i < n; i++) {
			// The first and last parts take the exact entity ends, so any rounding of the step
			// cannot leave the chain short of the ends.
			Time s = i == 0 ? startTimeInfo : startTimeInfo.add(step.multiply(i));
			Time e = i == n - 1 ? endTimeInfo : startTimeInfo.add(step.multiply(i + 1));
			events.get(i).setTimes(s, e);
		}
	}

	/**
	 * The abbreviations of the regions, in order, separated by "/".
	 */
	public String getLocationText() {
		StringBuilder sb = new StringBuilder();
		for (LocationEvent event : events) {
			if (sb.length() > 0) {
				sb.append("/");
			}
			Region region = event.getLocation();
			// An empty or missing abbreviation falls back to the region's name.
			sb.append(region.getAbbr() == null || region.getAbbr().isEmpty() ? region.getName() : region.getAbbr());
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- times and selection

	@Override
	protected boolean hasEvents() {
		return !events.isEmpty();
	}

	@Override
	public Time getStartTimeInfo() {
		return startTimeInfo;
	}

	@Override
	public Time getEndTimeInfo() {
		return endTimeInfo;
	}

	@Override
	public void setStartTimeInfo(Time time) {
		// Every change of either end spreads the regions again, so the parts always cover the
		// whole entity.
		startTimeInfo = time;
		spreadEvents();
	}

	@Override
	public void setEndTimeInfo(Time time) {
		endTimeInfo = time;
		spreadEvents();
	}

	@Override
	public String getToolTipText(int startTimeCoord) {
		// The coordinate is ignored because the entity is one event.
		return getLocationText();
	}

	@Override
	public SS3Entity getSS3Entity() {
		SS3Entity entity = new SS3Entity();
		entity.setID(getID());
		entity.setRefEntityId(getRefEntityId());
		for (LocationEvent event : events) {
			entity.addItem(event.getSS3Item());
		}
		entity.setParentEntities(getParentEntities());
		return entity;
	}

	@Override
	public void paint(Graphics2D g2, double y, Font font) {
		// Nothing is drawn until the location has regions and both times.
		if (events.isEmpty() || startTimeInfo == null || endTimeInfo == null) {
			return;
		}
		double x0 = getStartTimeCoordinate();
		double x1 = getEndTimeCoordinate();
		getSignStreamSegmentPanel().getPainter().paintInterval(g2, x0, x1, y, color(), isSelected());
		getSignStreamSegmentPanel().getPainter().paintText(g2, getField().getFieldID(), getLocationText(), x0, x1, y,
				font, color());
	}
}
