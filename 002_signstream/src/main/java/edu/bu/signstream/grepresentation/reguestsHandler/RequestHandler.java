/*
 * Builds the in-memory annotation model for one segment tier of the gloss window. It reads the
 * coding scheme and tracks from the SS3 database, wraps each field in a FieldWrapper placed in a
 * tree of LabelObjects, and then wires cross-references between gloss, hand, hand shape, location,
 * sign type, gesture, apex, orientation and gesture type entities. A caller first runs init with
 * the segment panel, which supplies the database and a FieldsFactory. convertItemsToSegment then
 * builds the tree through getCodingSchemaAsTreeNode, which calls addField for each field, the
 * setGlossAndRelated and setGestureAndRelated passes, and finally the setDependency passes that
 * match and prune hand entities. Graph fields get their data from comma-separated graph files
 * parsed here into GraphFileRow lists keyed by field ID.
 */
package edu.bu.signstream.grepresentation.reguestsHandler;

import edu.bu.signstream.common.graph.Graph;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowItem;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.common.util.vo.ss3.db.SS3StatementField;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.GraphFileRow;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.apexField.ApexChainedApexEvent;
import edu.bu.signstream.grepresentation.fields.apexField.ApexChainedApexEventsEntity;
import edu.bu.signstream.grepresentation.fields.apexField.ApexFieldWrapper;
import edu.bu.signstream.grepresentation.fields.apexField.ChainedApexEvent;
import edu.bu.signstream.grepresentation.fields.apexField.ChainedApexEventsCollection;
import edu.bu.signstream.grepresentation.fields.domNdomField.DomNdomHandFieldWrapper;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureChainedEvent;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureChainedEventsCollection;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureEvent;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureEventsEntityCollection;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureFieldWrapper;
import edu.bu.signstream.grepresentation.fields.gestureField.domNdomField.GestureDomNdomHandFieldWrapper;
import edu.bu.signstream.grepresentation.fields.gestureField.handshapes.GestureHandShapeEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.handshapes.GestureHandShapeFieldWrapper;
import edu.bu.signstream.grepresentation.fields.gestureField.locationField.GestureLocationFieldWrapper;
import edu.bu.signstream.grepresentation.fields.gestureField.orientationField.GestureOrientationEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.orientationField.GestureOrientationFieldWrapper;
import edu.bu.signstream.grepresentation.fields.gestureField.signTypeField.GestureTypeEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.signTypeField.GestureTypeFieldWrapper;
import edu.bu.signstream.grepresentation.fields.glossField.GlossChainedEvent;
import edu.bu.signstream.grepresentation.fields.glossField.GlossChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.glossField.GlossChainedEventsEntityCollection;
import edu.bu.signstream.grepresentation.fields.glossField.GlossField;
import edu.bu.signstream.grepresentation.fields.glossField.GlossFieldWrapper;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.LocationInfo;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.LocationType;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations.Region;
import edu.bu.signstream.grepresentation.fields.graphField.GraphFieldWrapper;
import edu.bu.signstream.grepresentation.fields.handShapeField.HandShapeEntity;
import edu.bu.signstream.grepresentation.fields.handShapeField.HandShapeFieldWrapper;
import edu.bu.signstream.grepresentation.fields.locationField.LocationEntity;
import edu.bu.signstream.grepresentation.fields.locationField.LocationEvent;
import edu.bu.signstream.grepresentation.fields.locationField.LocationFieldWrapper;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEvent;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEventsCollection;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.fields.signTypeField.SignType;
import edu.bu.signstream.grepresentation.fields.signTypeField.SignTypeEntity;
import edu.bu.signstream.grepresentation.fields.signTypeField.SignTypeEvent;
import edu.bu.signstream.grepresentation.fields.signTypeField.SignTypeField;
import edu.bu.signstream.grepresentation.fields.signTypeField.SignTypeFieldWrapper;
import edu.bu.signstream.grepresentation.view.LabelObject;
import edu.bu.signstream.grepresentation.view.RootLabelObject;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;
import edu.bu.signstream.ui.SS3SignStreamApplication;

import java.awt.geom.Line2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Keeps no per-segment state beyond the three fields set by init; each conversion reads the
 * database and changes the field wrappers and entities it creates while building one tier.
 */
public class RequestHandler {
	/**
	 * Taken from the segment panel in init and read for graphs, selected participants and tracks;
	 * the coding scheme and gloss window are read through the panel instead.
	 */
	private SS3Database database;
	private SignStreamSegmentPanel segmentPanel;
	/**
	 * Created anew on each init call and used only by addField to turn a track into a
	 * FieldWrapper. The wrapper casts in getCodingSchemaAsTreeNode rely on it returning the
	 * subtype that fits each field.
	 */
	private FieldsFactory factory;

	/**
	 * Must run before any conversion method, since all of them dereference segmentPanel, factory
	 * or database, which stay null until this call.
	 */
	public void init( SignStreamSegmentPanel segmentPanel ) {
		this.segmentPanel = segmentPanel;
		this.factory = new FieldsFactory();
		this.database = segmentPanel.getSS3Database();
	}

	/**
	 * Builds or reuses the segment for parentField through convertItemsToSegment, appends it to
	 * the panel's segment list and returns that same object.
	 */
	public Segment convertMultipleItemsAndAddToSegmentPanel(
			SS3GlossWindowSegment segmentTier,
			PresentationField parentField ) {
		Segment segment = convertItemsToSegment( segmentTier, parentField );
		segmentPanel.getSegments()
				.add( segment );
		return segment;
	}

	/**
	 * Valid positions run from 0 to the current list size inclusive: with three segments, 3
	 * appends and 0 prepends, while -1 or 4 leave the list untouched. The segment is returned
	 * either way, so the result does not show whether it was inserted.
	 */
	public Segment convertMultipleItemsAndAddToSegmentPanelAtIndex(
			SS3GlossWindowSegment segmentTier,
			PresentationField parentField, int indexToInsert ) {
		Segment segment = convertItemsToSegment( segmentTier, parentField );
		if( indexToInsert > -1 && indexToInsert <= segmentPanel.getSegments()
				.size() ) {

			segmentPanel.getSegments()
					.add( indexToInsert, segment );
		}
		return segment;
	}

	public Segment convertItemsToSegment( SS3GlossWindowSegment segmentTier,
			PresentationField parentField ) {
		// Segments are cached per parent field: the first existing segment whose parent field
		// equals the requested one is returned as is, and no label tree is built for it.
		if( !segmentPanel.getSegments()
				.isEmpty() ) for( Segment seg : segmentPanel.getSegments() ) if( seg.getParentField()
				.equals( parentField ) ) return seg;

		// Building the tree also creates every field wrapper and links their entities, so all
		// cross-references for this tier are in place once it returns.
		RootLabelObject root = getCodingSchemaAsTreeNode( segmentTier,
				parentField );

		Segment segment = new Segment( segmentPanel, parentField, segmentTier.getID() );
		segment.setSS3GlossWindowItems( segmentTier.getSS3GlossWindowItems() );
		segment.setRootLabelObject( root );

		// Each label's wrapper is registered with the segment in the order getAllLabelObjects
		// yields, not in scheme order.
		for( LabelObject obj : root.getAllLabelObjects() )
			segment.addFieldWrapper( obj.getWrapper() );

		return segment;
	}

	/**
	 * Fills five top-level groups under a new root in a fixed order: graph fields, non-manual
	 * fields, custom fields, the gloss pair with its hand, hand shape, location and sign type
	 * fields, then the gesture pair with apex, hand, hand shape, orientation, type and category
	 * fields. Linking steps run only after every field they touch exists, because
	 * setGlossAndRelated, setGestureAndRelated and setDependency look entities up in those fields'
	 * wrappers.
	 */
	@SuppressWarnings("unchecked")
	private RootLabelObject getCodingSchemaAsTreeNode(
			SS3GlossWindowSegment segmentTier,
			PresentationField parentField ) {
		// Each group label has an empty ID and name and gets no wrapper here; the field labels
		// added below become its children.
		RootLabelObject root = new RootLabelObject();
		LabelObject nonManObject = new LabelObject( "", "" );
		LabelObject glossNRelatedObject = new LabelObject( "", "" );
		LabelObject graphObject = new LabelObject( "", "" );
		LabelObject gestureObject = new LabelObject( "", "" );
		LabelObject customObject = new LabelObject( "", "" );
		root.setNonManuelLabelObject( nonManObject );
		root.setGlossLabelObject( glossNRelatedObject );
		root.setGraphLabelObject( graphObject );
		root.setGestureLabelObject( gestureObject );
		root.setCustomLabelObject( customObject );

		// The scheme is read once here and used for every field lookup below, by group code with
		// getFields or by code through getFieldID.
		SS3CodingScheme dbSchema = segmentPanel.getSS3Database()
				.getSS3CodingScheme();

		// map statement fields by their ID
		Map<String, SS3StatementField> statementFields = segmentTier.getStatementFields()
				.stream()
				.collect( Collectors.toMap( f -> f.getId(), f -> f ) );

		// The statement field IDs must be distinct: Collectors.toMap throws IllegalStateException
		// on a duplicate key, which aborts the whole tree. Graph fields are matched by ID against
		// this list below.
		List<SS3Field> graphFields = dbSchema.getFields( "GPH" );
		// A graph is loaded only when its file exists on disk and a selected participant names its
		// ID as graph file ID; a graph failing either test adds no labels.
		for( Graph graph : database.getGraphs() ) {
			if (new File(graph.uri()).exists() && this.database.getSelectedParticipants().stream().anyMatch(p -> graph.id().equals(p.getGraphFileID()))) {
				Map<String, List<GraphFileRow>> fields = parseGraphFileToRawFormat( graph );
				// The latest row time across all fields in the file fixes the graph's end. An
				// empty file falls back to the range start and so yields a zero duration; a range
				// starting at 10 s with rows up to 25 s gets a 15 s duration.
				Time max = fields.values().stream().flatMap( l -> l.stream()).map( r -> r.time ).max( Time::compareTo ).orElse( graph.range().start() );
				// the graph end time is based on the content of the graph file
				graph.range().duration( max.subtract( graph.range().start() ) );
				for( Map.Entry<String, List<GraphFileRow>> entry : fields.entrySet() ) {
					String id = entry.getKey();
					List<GraphFileRow> rows = entry.getValue();
					// File IDs and scheme IDs are compared after trimming and ignoring case, so "
					// abc " matches "ABC". Only the first matching scheme field is used, and file
					// IDs with no scheme field add no label.
					for( SS3Field gf : graphFields ) {
						if( gf.getId()
								.trim()
								.equalsIgnoreCase( id.trim() ) ) {

							// Visibility is forced on, overriding what addField derived from the
							// track's entities; the parsed rows and the graph file ID are then
							// attached to the wrapper, which the cast assumes the factory built as
							// a GraphFieldWrapper.
							LabelObject label = addField( gf, graphObject, false, segmentTier, parentField, graph.range() );
							label.setVisible( true );
							GraphFieldWrapper wrapper = (GraphFieldWrapper) label.getWrapper();
							wrapper.setRawGraphList( rows );
							wrapper.setGraphFileID( graph.id() );
							break;
						}
					}
				}
			}
		}

		// non-manual fields
		ArrayList<SS3Field> nmFields = dbSchema.getFields( "NMN", "NMNFRT" );
		// Each non-manual field spans the video time range unless the tier's statement field with
		// the same ID carries its own range, which then replaces it.
		for( SS3Field nmField : nmFields ) {
			TimeRange range = SS3Singleton.getVideoTimeRange();
			SS3StatementField stmt = statementFields.get( nmField.getId() );
			if( stmt != null && stmt.getTimeRange() != null ) {
				range = stmt.getTimeRange();
			}
			addField( nmField, nonManObject, false, segmentTier, parentField, range );
		}

		// custom fields
		ArrayList<SS3Field> customFields = dbSchema.getFields( "CSTI", "CSTP", "CSTS" );
		for( SS3Field customField : customFields ) {
			// Custom fields prefer the audio range, fall back to the video range when there is no
			// audio range, and are still overridden by a statement field range with the same ID.
			TimeRange range = SS3Singleton.getAudioTimeRange() != null ? SS3Singleton.getAudioTimeRange() : SS3Singleton.getVideoTimeRange();
			SS3StatementField stmt = statementFields.get( customField.getId() );
			if( stmt != null && stmt.getTimeRange() != null ) {
				range = stmt.getTimeRange();
			}
			addField( customField, customObject, false, segmentTier, parentField, range );
		}

		// The gloss fields are looked up by code through getFieldID; a scheme without the code
		// yields a null field, for which addField adds nothing and returns null.
		SS3Field domGlsField = dbSchema.getField( dbSchema.getFieldID( "DGLS" ) );
		SS3Field ndomGlsField = dbSchema.getField( dbSchema.getFieldID( "NGLS" ) );

		LabelObject domGlsObj = addField( domGlsField, glossNRelatedObject, false, segmentTier, parentField );
		LabelObject ndomGlsObj = addField( ndomGlsField, glossNRelatedObject, false, segmentTier, parentField );

		GlossFieldWrapper domGlsWrapper = (GlossFieldWrapper) domGlsObj.getWrapper();
		GlossFieldWrapper ndomGlsWrapper = (GlossFieldWrapper) ndomGlsObj.getWrapper();

		//Set Dependent Entites for Dom Mirror Field
		if( domGlsWrapper != null && ndomGlsWrapper != null ) {
			GlossField glsField = (GlossField) domGlsWrapper.getField();
			GlossChainedEventsEntityCollection collection = glsField.getGlossChainedEventsEntityCollection();
			ArrayList<GlossChainedEventsEntity> glsEntities = collection.getEntities();
			for( final GlossChainedEventsEntity cEntity : glsEntities ) {
				String entID = cEntity.getDependentGlossEntityID();
				GlossField glsFld = ndomGlsWrapper.getGlossField();
				GlossChainedEventsEntityCollection glsCollection = glsFld.getGlossChainedEventsEntityCollection();
				GlossChainedEventsEntity ndEntity = glsCollection.getEntity( entID );
				if( ndEntity != null ) {
					cEntity.setDependentGlossEntity( ndEntity );
					ndEntity.setDependentGlossEntity( cEntity );
				}
			}
		}

		SS3Field domHField = dbSchema.getField( dbSchema.getFieldID( "DHND" ) );
		SS3Field domHShapeField = dbSchema.getField( dbSchema.getFieldID( "DHSH" ) );
		SS3Field domLocField = dbSchema.getField( dbSchema.getFieldID( "DLOC" ) );
		SS3Field domSignTypeField = dbSchema.getField( dbSchema.getFieldID( "DSGN" ) );

		SS3Field ndomHField = dbSchema.getField( dbSchema.getFieldID( "NHND" ) );
		SS3Field ndomHShapeField = dbSchema.getField( dbSchema.getFieldID( "NHSH" ) );
		SS3Field ndomLocField = dbSchema.getField( dbSchema.getFieldID( "NLOC" ) );
		SS3Field ndomSignTypeField = dbSchema.getField( dbSchema.getFieldID( "NSGN" ) );

		// Hand shape labels are nested under their hand labels and registered as dependent
		// wrappers of the hand wrapper, while hand, location and sign type labels sit directly in
		// the gloss group.
		LabelObject domHObj = addField( domHField, glossNRelatedObject, false, segmentTier, parentField );
		LabelObject domHShapeObj = addField( domHShapeField, domHObj, true, segmentTier, parentField );

		LabelObject ndomHObj = addField( ndomHField, glossNRelatedObject, false, segmentTier, parentField );
		LabelObject ndomHShapeObj = addField( ndomHShapeField, ndomHObj, true, segmentTier, parentField );

		LabelObject domLocLabelObj = addField( domLocField, glossNRelatedObject, false, segmentTier, parentField );
		LabelObject ndomLocLabelObj = addField( ndomLocField, glossNRelatedObject, false, segmentTier, parentField );

		LabelObject domSignTypeLabelObj = addField( domSignTypeField, glossNRelatedObject, false, segmentTier, parentField );
		LabelObject ndomSignTypeLabelObj = addField( ndomSignTypeField, glossNRelatedObject, false, segmentTier, parentField );

		// These fixed display labels replace the scheme's label or name for the eight hand, hand
		// shape, location and sign type fields.
		domHObj.setLabel( "dom hand" );
		domHShapeObj.setLabel( "dom hshape" );

		ndomHObj.setLabel( "ndom hand" );
		ndomHShapeObj.setLabel( "ndom hshape" );

		domLocLabelObj.setLabel( "dom loc" );
		ndomLocLabelObj.setLabel( "ndom loc" );

		domSignTypeLabelObj.setLabel( "dom sign type" );
		ndomSignTypeLabelObj.setLabel( "ndom sign type" );

		// A wrapper of another type from the factory would make these casts throw
		// ClassCastException.
		DomNdomHandFieldWrapper domHWrapper = (DomNdomHandFieldWrapper) domHObj.getWrapper();
		HandShapeFieldWrapper domHsWrapper = (HandShapeFieldWrapper) domHShapeObj.getWrapper();

		DomNdomHandFieldWrapper ndomHWrapper = (DomNdomHandFieldWrapper) ndomHObj.getWrapper();
		HandShapeFieldWrapper ndomHsWrapper = (HandShapeFieldWrapper) ndomHShapeObj.getWrapper();

		LocationFieldWrapper domLocationWrp = (LocationFieldWrapper) domLocLabelObj.getWrapper();
		LocationFieldWrapper ndomLocationWrp = (LocationFieldWrapper) ndomLocLabelObj.getWrapper();

		SignTypeFieldWrapper domSignTypeWrp = (SignTypeFieldWrapper) domSignTypeLabelObj.getWrapper();
		SignTypeFieldWrapper ndomSignTypeWrp = (SignTypeFieldWrapper) ndomSignTypeLabelObj.getWrapper();

		// Run once per side with the two gloss wrappers swapped, so each side's gloss entities
		// resolve their mirror on the other side and the hand, hand shape, location and sign type
		// entities on their own side.
		setGlossAndRelated( domGlsWrapper, ndomGlsWrapper, domHWrapper, domHsWrapper, domLocationWrp, domSignTypeWrp );

		setGlossAndRelated( ndomGlsWrapper, domGlsWrapper, ndomHWrapper, ndomHsWrapper, ndomLocationWrp, ndomSignTypeWrp );

		// This field is fetched by its ID directly rather than through a code, and is added to the
		// gloss group with no linking.
		SS3Field etField = dbSchema.getField( "30000" );
		addField( etField, glossNRelatedObject, false, segmentTier, parentField );

		// Runs after both setGlossAndRelated calls, so hand entities they took from tracks or
		// created are already in the hand fields. This pass then pairs hand shapes with hands and
		// glosses and prunes entities left unpaired.
		setDependency( domGlsWrapper, ndomGlsWrapper, domHWrapper, ndomHWrapper, domHsWrapper, ndomHsWrapper );

		//DGesture, NGesture and their HandWrapper initialisation
		SS3Field domGesField = dbSchema.getField( dbSchema.getFieldID( "DGES" ) );
		SS3Field ndomGesField = dbSchema.getField( dbSchema.getFieldID( "NGES" ) );

		// The gesture pair is created first, then apex, hand, hand shape, orientation and type
		// fields; hand shape and orientation labels are nested under the hand label as dependent
		// wrappers.
		LabelObject domGesObj = addField( domGesField, gestureObject, false, segmentTier, parentField );
		LabelObject ndomGesObj = addField( ndomGesField, gestureObject, false, segmentTier, parentField );

		GestureFieldWrapper domGesWrapper = (GestureFieldWrapper) domGesObj.getWrapper();
		GestureFieldWrapper ndomGesWrapper = (GestureFieldWrapper) ndomGesObj.getWrapper();

		SS3Field domGestureApexField = dbSchema.getField( dbSchema.getFieldID( "DAPX" ) );
		SS3Field domGestureHField = dbSchema.getField( dbSchema.getFieldID( "DGHD" ) );
		SS3Field domGestureHShapeField = dbSchema.getField( dbSchema.getFieldID( "DGHS" ) );
		SS3Field domGestureOrientField = dbSchema.getField( dbSchema.getFieldID( "DORN" ) );
		SS3Field domGestureTypeField = dbSchema.getField( dbSchema.getFieldID( "DGST" ) );
		SS3Field ndomGestureApexField = dbSchema.getField( dbSchema.getFieldID( "NAPX" ) );
		dbSchema.getField( dbSchema.getFieldID( "DGLOC" ) );
		SS3Field ndomGestureHField = dbSchema.getField( dbSchema.getFieldID( "NGHD" ) );
		SS3Field ndomGestureHShapeField = dbSchema.getField( dbSchema.getFieldID( "NGHS" ) );
		SS3Field ndomGestureOrientField = dbSchema.getField( dbSchema.getFieldID( "NORN" ) );
		SS3Field ndomGestureTypeField = dbSchema.getField( dbSchema.getFieldID( "NGST" ) );
		dbSchema.getField( dbSchema.getFieldID( "NGLOC" ) );

		LabelObject domGestureApexObj = addField( domGestureApexField, gestureObject, false, segmentTier, parentField );
		LabelObject ndomGestureApexObj = addField( ndomGestureApexField, gestureObject, false, segmentTier, parentField );

		LabelObject domGestureHObj = addField( domGestureHField, gestureObject, false, segmentTier, parentField );
		LabelObject domGestureHShapeObj = addField( domGestureHShapeField, domGestureHObj, true, segmentTier, parentField );
		LabelObject domGestureOrientObj = addField( domGestureOrientField, domGestureHObj, true, segmentTier, parentField );

		LabelObject ndomGestureHObj = addField( ndomGestureHField, gestureObject, false, segmentTier, parentField );
		LabelObject ndomGestureHShapeObj = addField( ndomGestureHShapeField, ndomGestureHObj, true, segmentTier, parentField );
		LabelObject ndomGestureOrientObj = addField( ndomGestureOrientField, ndomGestureHObj, true, segmentTier, parentField );

		LabelObject domGestureTypeLabelObj = addField( domGestureTypeField, gestureObject, false, segmentTier, parentField );
		LabelObject ndomGestureTypeLabelObj = addField( ndomGestureTypeField, gestureObject, false, segmentTier, parentField );
		ArrayList<SS3Field> domGestureTypeCategoryFields = dbSchema.getFields( "DGCAT" );
		// Category fields are sorted by numeric ID so that 9 comes before 12, which plain string
		// order would reverse. A non-numeric ID makes Integer.parseInt throw NumberFormatException
		// and aborts the build.
		domGestureTypeCategoryFields.sort( new Comparator<SS3Field>() {
			@Override
			public int compare( SS3Field f1, SS3Field f2 ) {
				Integer aid = Integer.parseInt(f1.getId());
				Integer bid = Integer.parseInt(f2.getId());
				return aid.compareTo(bid);
			}
		} );
		ArrayList<LabelObject> domGestureTypeCategoryLabelObjects = new ArrayList<>();
		for( SS3Field gestureTypeCategoryField : domGestureTypeCategoryFields ) {
			// Each category label is nested under the type label and registered as a dependent
			// wrapper of the type wrapper; the list keeps the sorted order for the type lookup in
			// setDependencies.
			LabelObject obj = addField( gestureTypeCategoryField, domGestureTypeLabelObj, true, segmentTier, parentField );
			domGestureTypeCategoryLabelObjects.add( obj );
		}

		ArrayList<SS3Field> ndomGestureTypeCategoryFields = dbSchema.getFields( "NGCAT" );
		ndomGestureTypeCategoryFields.sort( new Comparator<SS3Field>() {
			@Override
			public int compare( SS3Field f1, SS3Field f2 ) {
				Integer aid = Integer.parseInt(f1.getId());
				Integer bid = Integer.parseInt(f2.getId());
				return aid.compareTo(bid);
			}
		} );
		ArrayList<LabelObject> ndomGestureTypeCategoryLabelObjects = new ArrayList<>();
		for( SS3Field gestureTypeCategoryField : ndomGestureTypeCategoryFields ) {
			LabelObject obj = addField( gestureTypeCategoryField, ndomGestureTypeLabelObj, true, segmentTier, parentField );
			ndomGestureTypeCategoryLabelObjects.add( obj );
		}

		ApexFieldWrapper domApexWrapper = (ApexFieldWrapper) domGestureApexObj.getWrapper();
		ApexFieldWrapper ndomApexWrapper = (ApexFieldWrapper) ndomGestureApexObj.getWrapper();

		GestureDomNdomHandFieldWrapper domGestureHWrapper = (GestureDomNdomHandFieldWrapper) domGestureHObj.getWrapper();
		GestureHandShapeFieldWrapper domGestureHsWrapper = (GestureHandShapeFieldWrapper) domGestureHShapeObj.getWrapper();
		GestureOrientationFieldWrapper domGestureOrientWrapper = (GestureOrientationFieldWrapper) domGestureOrientObj.getWrapper();

		GestureDomNdomHandFieldWrapper ndomGestureHWrapper = (GestureDomNdomHandFieldWrapper) ndomGestureHObj.getWrapper();
		GestureHandShapeFieldWrapper ndomGestureHsWrapper = (GestureHandShapeFieldWrapper) ndomGestureHShapeObj.getWrapper();
		GestureOrientationFieldWrapper ndomGestureOrientWrapper = (GestureOrientationFieldWrapper) ndomGestureOrientObj.getWrapper();

		GestureTypeFieldWrapper domGestureTypeWrp = (GestureTypeFieldWrapper) domGestureTypeLabelObj.getWrapper();
		GestureTypeFieldWrapper ndomGestureTypeWrp = (GestureTypeFieldWrapper) ndomGestureTypeLabelObj.getWrapper();

		// No location wrapper is passed for gestures. The category labels are passed along so that
		// each gesture type entity can collect its category entities.
		setGestureAndRelated( domGesWrapper, ndomGesWrapper, domApexWrapper, domGestureHWrapper, domGestureHsWrapper, domGestureOrientWrapper,
				null, domGestureTypeWrp, domGestureTypeCategoryLabelObjects );

		setGestureAndRelated( ndomGesWrapper, domGesWrapper, ndomApexWrapper, ndomGestureHWrapper, ndomGestureHsWrapper, ndomGestureOrientWrapper,
				null, ndomGestureTypeWrp, ndomGestureTypeCategoryLabelObjects );
		// Runs after both setGestureAndRelated calls so hand entities created there are in place
		// before hand shapes and orientations are paired and unpaired entities are pruned.
		setDependency( domGesWrapper, ndomGesWrapper, domGestureHWrapper, ndomGestureHWrapper, domGestureHsWrapper, ndomGestureHsWrapper,
				domGestureOrientWrapper, ndomGestureOrientWrapper );

		return root;
	}

	/**
	 * Walks every gloss entity of glsWrp1, first resolving its mirror in glsWrp2 by the stored
	 * dependent gloss ID, then its hand, hand shape, location and sign type dependents. The mirror
	 * comes first because the location and sign type steps read getDependentGlossEntity to choose
	 * which gloss they reference. A null collection skips the pass.
	 */
	private void setGlossAndRelated(
			GlossFieldWrapper glsWrp1, GlossFieldWrapper glsWrp2,
			DomNdomHandFieldWrapper handWrp, HandShapeFieldWrapper handShapeWrp,
			LocationFieldWrapper locationWrp, SignTypeFieldWrapper signTypeWrp ) {
		GlossChainedEventsEntityCollection glsCollection = glsWrp1.getGlossField()
				.getGlossChainedEventsEntityCollection();
		if( glsCollection != null ) {
			ArrayList<GlossChainedEventsEntity> handGlosses = glsCollection.getEntities();
			for( GlossChainedEventsEntity gloss : handGlosses ) {
				setDependentGlossEntity( gloss, glsWrp2 );
				setDependencies( gloss, glsWrp1.getGlossField()
						.getFieldID(), handWrp, handShapeWrp, locationWrp, signTypeWrp );
			}
		}
	}

	/**
	 * Each gesture entity of gestWrp1 gets its mirror from gestWrp2 by dependent gesture ID, then
	 * its apex, hand, hand shape, orientation and type dependents; a null collection skips the
	 * pass.
	 */
	private void setGestureAndRelated( GestureFieldWrapper gestWrp1,
			GestureFieldWrapper gestWrp2,
			ApexFieldWrapper apexFieldWrp,
			GestureDomNdomHandFieldWrapper handWrp,
			GestureHandShapeFieldWrapper handShapeWrp,
			GestureOrientationFieldWrapper orientationWrp,
			GestureLocationFieldWrapper locationWrp,
			GestureTypeFieldWrapper signTypeWrp,
			ArrayList<LabelObject> gestureTypeCategoryLabelObjects ) {
		GestureEventsEntityCollection gestCollection = gestWrp1.getGestureField()
				.getGestureEventsEntityCollection();
		if( gestCollection != null ) {
			ArrayList<GestureEventsEntity> handGlosses = gestCollection.getEntities();
			for( GestureEventsEntity gloss : handGlosses ) {
				setDependentGestureEntity( gloss, gestWrp2 );
				setDependencies( gloss, gestWrp1.getGestureField()
						.getFieldID(), apexFieldWrp, handWrp, handShapeWrp,
						orientationWrp, locationWrp, signTypeWrp, gestureTypeCategoryLabelObjects );
			}
		}
	}

	/**
	 * Resolves the four dependent IDs stored on one gloss entity into entities and links them; an
	 * ID that is null or empty is skipped. Each step asks the live field first, and the hand and
	 * hand shape steps then ask the database track of that field. Only the hand step creates a new
	 * entity when both lookups fail. The hand step runs first because the hand shape step copies
	 * the linked hand's ID into the hand shape's reference.
	 */
	private void setDependencies( GlossChainedEventsEntity gloss,
			String glossFieldID, DomNdomHandFieldWrapper handWrp,
			HandShapeFieldWrapper handShapeWrp, LocationFieldWrapper locationWrp,
			SignTypeFieldWrapper signTypeWrp ) {
		String depHandID = gloss.getDependentHandEntityID();
		String depHandShapeID = gloss.getDependentHandShapeEntityID();
		String depLocationID = gloss.getDependentLocationEntityID();
		String depSignTypeID = gloss.getDependentSignTypeEntityID();

		if( depHandID != null && !depHandID.isEmpty() ) {
			EventsEntity hndEnt = handWrp.getField()
					.getEntity( depHandID );

			// A hand entity already in the field is pointed back at this gloss through its
			// reference ID and linked as the gloss's dependent hand.
			if( hndEnt != null ) {
				ChainedEventsEntity hndEntity = (ChainedEventsEntity) hndEnt;
				hndEnt.setRefEntityId( gloss.getID() );
				gloss.setDependentHandEntity( hndEntity );
			} else {
				//try to find DH Entity from Track and if doesn't exists create it
				String fieldID = handWrp.getField()
						.getFieldID();
				// The track is looked up by the hand field's ID, and getSS3Entity on it gives the
				// stored entity data that createTrackEntity turns into a ChainedEventsEntity.
				SS3Track hndTrack = database.getTrack( fieldID );

				ChainedEventsEntity handEntity = null;
				SS3Entity handSS3Entity = hndTrack.getSS3Entity( depHandID );
				if( handSS3Entity != null ) {
					handEntity = createTrackEntity( handSS3Entity, handWrp.getField() );
				}
				if( handEntity == null ) {
					// if entity was not found in db
					// create a new ChainedEventsEntity from a copy of the gloss text value
					ChainedEventsCollection collection = new ChainedEventsCollection();
					GlossChainedEvent glossTextValueEvent = (GlossChainedEvent) gloss.getTextValue();
					collection.setTextValueEvent( glossTextValueEvent.cloneGlossChainedEvent() );
					handEntity = new ChainedEventsEntity( collection, segmentPanel, handWrp.getField() );
					// The new hand keeps the dependent ID stored on the gloss, so later lookups by
					// that ID find it, and takes the gloss's lock flag and start and end times so
					// it spans the gloss.
					handEntity.setID( depHandID );
					handEntity.setField( handWrp.getField() );
					handEntity.updateParentEntity();
					boolean isLockedGlossPhonAlignments = gloss.isLockedGlossPhonAlignments();
					handEntity.setLockedGlossPhonAlignments( isLockedGlossPhonAlignments );
					handEntity.setStartTimeInfo( gloss.getStartTimeInfo() );
					handEntity.setEndTimeInfo( gloss.getEndTimeInfo() );
				}
				// Whether taken from the track or created, the hand is added to the hand wrapper
				// and back-referenced to the gloss, so later passes such as setDependency find it
				// in the field.
				handWrp.addEventsEntity( handEntity );
				handEntity.setRefEntityId( gloss.getID() );
				gloss.setDependentHandEntity( handEntity );
			}
		}

		if( depHandShapeID != null && !depHandShapeID.isEmpty() ) {
			EventsEntity hndShapeEnt = handShapeWrp.getHandShapeField()
					.getEntity( depHandShapeID );

			// The hand shape references the hand entity's ID, not the gloss; when no hand was
			// linked above, its reference is set to null.
			if( hndShapeEnt != null ) {
				HandShapeEntity hndShapeEntity = (HandShapeEntity) hndShapeEnt;
				hndShapeEntity.setRefEntityId( gloss.getDependentHandEntity() != null ?
						gloss.getDependentHandEntityID() :
						null );
				gloss.setDependentHandShapeEntity( hndShapeEntity );
			} else {
				//try to find the hand shape entity in the track
				String fieldID = handShapeWrp.getField()
						.getFieldID();
				SS3Track handShapeTrack = database.getTrack( fieldID );

				HandShapeEntity handShapeEntity = null;
				// A hand shape missing from both field and track is not created; the gloss then
				// keeps its ID but has no hand shape entity linked.
				SS3Entity handShapeSS3Entity = handShapeTrack.getSS3Entity( depHandShapeID );
				if( handShapeSS3Entity != null ) {
					// A hand shape rebuilt from the track copies ID and reference from the stored
					// entity; the reference is then replaced below by the linked hand's ID.
					handShapeEntity = new HandShapeEntity( fieldID, handShapeSS3Entity, segmentPanel, handShapeWrp.getHandShapeField() );
					handShapeEntity.setField( handShapeWrp.getField() );
					handShapeEntity.setID( handShapeSS3Entity.getID() );
					handShapeEntity.setRefEntityId( handShapeSS3Entity.getRefEntityId() );
					handShapeEntity.updateParentEntity();
				}
				if( handShapeEntity != null ) {
					handShapeWrp.addEventsEntity( handShapeEntity );
					handShapeEntity.setRefEntityId( gloss.getDependentHandEntity() != null ?
							gloss.getDependentHandEntityID() :
							null );
					gloss.setDependentHandShapeEntity( handShapeEntity );

				}
			}
		}

		if( depLocationID != null && !depLocationID.isEmpty() ) {
			LocationEntity locEntity = (LocationEntity) locationWrp.getField()
					.getEntity( depLocationID );
			if( locEntity != null ) {
				// Collects one region per configured location type, taken from the first event of
				// that type in the entity; types with no event are absent. With two configured
				// types and events only of the second type, the map holds one entry.
				HashMap<LocationType, Region> locations = new HashMap<>();
				for( LocationType locationType : SS3Singleton.getLocationConfig()
						.getLocationTypes() ) {
					for( LocationEvent event : locEntity.getEvents() ) {
						if( event.getLocationType()
								.equals( locationType ) ) {
							locations.put( locationType, event.getLocation() );
							break;
						}
					}
				}
				LocationInfo parsedInfo = new LocationInfo( locations );
				// A location entity with no matching regions is deleted from the field and not
				// linked to the gloss.
				if( parsedInfo.isEmpty() ) locationWrp.getField()
						.deleteEntity( locEntity );
				else {
					gloss.getGlossEntityProperties()
							.setLocationInfo( parsedInfo );
					gloss.setDependentLocationEntity( locEntity );
					GlossChainedEventsEntity depGlsEntity = gloss.getDependentGlossEntity();

					// The location references this gloss when the gloss field ID is 10000 or when
					// there is no mirror gloss; for any other gloss field with a mirror, it
					// references the mirror.
					if( glossFieldID.equals( "10000" ) ) {
						locEntity.setRefGlossEntity( gloss );
					} else if( depGlsEntity != null ) {
						locEntity.setRefGlossEntity( depGlsEntity );
					} else {
						locEntity.setRefGlossEntity( gloss );
					}
					// The location's times are reset to the gloss's start and end, so after this
					// pass it spans its gloss.
					locEntity.setStartTimeInfo( gloss.getStartTimeInfo() );
					locEntity.setEndTimeInfo( gloss.getEndTimeInfo() );
				}
			} else {
				// A location ID that names no entity in the field is cleared on the gloss, so
				// later code sees no location dependency.
				gloss.setDependentLocationEntityID( null );
			}
		}
		if( depSignTypeID != null && !depSignTypeID.isEmpty() ) {
			// Sign type entities are looked up only in the field, never in a track.
			SignTypeEntity signTypeEntity = (SignTypeEntity) signTypeWrp.getField()
					.getEntity( depSignTypeID );
			if( signTypeEntity != null ) {
				gloss.setDependentSignTypeEntity( signTypeEntity );
				GlossChainedEventsEntity depGlsEntity = gloss.getDependentGlossEntity();

				// The same rule as for locations picks which gloss the sign type references.
				if( glossFieldID.equals( "10000" ) ) {
					signTypeEntity.setRefGlossEntity( gloss );
				} else if( depGlsEntity != null ) {
					signTypeEntity.setRefGlossEntity( depGlsEntity );
				} else {
					signTypeEntity.setRefGlossEntity( gloss );
				}
				// The sign type and name-sign flag are recomputed from the gloss each time,
				// replacing what the event held.
				signTypeEntity.getEvent()
						.setSignType( SignType.getSignTypeFromGloss( gloss ) );
				signTypeEntity.getEvent()
						.setNameSign( gloss.getGlossEntityProperties()
								.isNameSign() );
			} else {
				// A missing sign type leaves the gloss unlinked, while its stored dependent sign
				// type ID is left as it was.
				gloss.setDependentSignTypeEntity( null );
			}
		}
	}

	/**
	 * Resolves the apex, hand, hand shape, orientation and type IDs stored on one gesture entity.
	 * Apex and hand entities are sought in the field, then the track, and are created when both
	 * fail. Hand shape and orientation are sought in field and track only, and the type entity
	 * only in the field. The hand step precedes hand shape and orientation because both copy the
	 * linked hand's ID as their reference.
	 */
	private void setDependencies( GestureEventsEntity gest,
			String gestFieldID, ApexFieldWrapper apexFieldWrp, GestureDomNdomHandFieldWrapper handWrp,
			GestureHandShapeFieldWrapper handShapeWrp, GestureOrientationFieldWrapper orientationWrp,
			GestureLocationFieldWrapper locationWrp, GestureTypeFieldWrapper signTypeWrp,
			ArrayList<LabelObject> gestureTypeCategoryLabelObjects ) {
		String depApexID = gest.getDependentApexEntityID();
		String depHandID = gest.getDependentHandEntityID();
		String depHandShapeID = gest.getDependentHandShapeEntityID();
		String depOrientationID = gest.getDependentOrientationEntityID();
		gest.getDependentLocationEntityID();
		String depSignTypeID = gest.getDependentSignTypeEntityID();

		if( depApexID != null && !depApexID.isEmpty() ) {
			EventsEntity apexEnt = apexFieldWrp.getField()
					.getEntity( depApexID );

			// An apex entity already in the field is back-referenced to the gesture by ID and
			// linked as its dependent apex.
			if( apexEnt != null ) {
				ApexChainedApexEventsEntity apexEntity = (ApexChainedApexEventsEntity) apexEnt;
				apexEnt.setRefEntityId( gest.getID() );
				gest.setDependentApexEntity( apexEntity );
			} else {
				//try to find the apex entity in the track and if it doesn't exist create it
				String fieldID = apexFieldWrp.getField()
						.getFieldID();
				SS3Track apexTrack = database.getTrack( fieldID );

				ApexChainedApexEventsEntity apexEntity = null;
				SS3Entity apexSS3Entity = apexTrack.getSS3Entity( depApexID );
				if( apexSS3Entity != null ) {
					apexEntity = createTrackApexEntity( apexSS3Entity, apexFieldWrp.getField() );
				}
				if( apexEntity == null ) {
					// if entity was not found in db
					// create a new "apex" entity covering the middle half of the gesture
					ChainedApexEventsCollection collection = new ChainedApexEventsCollection();
					ApexChainedApexEvent textValueEvent = new ApexChainedApexEvent( segmentPanel );
					textValueEvent.setText( "apex" );
					collection.setTextValueEvent( textValueEvent );
					apexEntity = new ApexChainedApexEventsEntity( collection, segmentPanel, handWrp.getField() );
					apexEntity.setID( depApexID );
					apexEntity.setField( apexFieldWrp.getField() );
					apexEntity.updateParentEntity();
					boolean isLockedGesturePhonAlignments = gest.isLockedGesturePhonAlignments();
					apexEntity.setLockedApexPhonAlignments( isLockedGesturePhonAlignments );
					// For a gesture whose value or text event runs from 2 s to 6 s, the quarter is
					// 1 s, so the apex runs from 3 s to 5 s; its text is set to apex and the lock
					// flag is copied from the gesture.
					Time start = gest.getValueOrTextValueEvent().getStartTimeInfo();
					Time end = gest.getValueOrTextValueEvent().getEndTimeInfo();
					Duration quarter = end.distance( start ).divide( 4.0 );
					apexEntity.setStartTimeInfo( start.add( quarter ) );
					apexEntity.setEndTimeInfo( end.subtract( quarter ) );
				}
				// Whichever way it was obtained, the apex is added to the apex wrapper and
				// back-referenced to the gesture.
				apexFieldWrp.addEventsEntity( apexEntity );
				apexEntity.setRefEntityId( gest.getID() );
				gest.setDependentApexEntity( apexEntity );
			}
		}

		if( depHandID != null && !depHandID.isEmpty() ) {
			EventsEntity hndEnt = handWrp.getField()
					.getEntity( depHandID );

			// A gesture hand found in the field points back at the gesture and becomes its
			// dependent hand.
			if( hndEnt != null ) {
				GestureChainedEventsEntity hndEntity = (GestureChainedEventsEntity) hndEnt;
				hndEnt.setRefEntityId( gest.getID() );
				gest.setDependentHandEntity( hndEntity );
			} else {
				//try to find DH Entity from Track and if doesn't exists create it
				String fieldID = handWrp.getField()
						.getFieldID();
				SS3Track hndTrack = database.getTrack( fieldID );

				GestureChainedEventsEntity handEntity = null;
				SS3Entity handSS3Entity = hndTrack.getSS3Entity( depHandID );
				if( handSS3Entity != null ) {
					handEntity = createGestureHandTrackEntity( handSS3Entity, handWrp.getField() );
				}
				if( handEntity == null ) {
					// if entity was not found in db
					// create a new GestureChainedEventsEntity from a copy of the gesture text value
					GestureChainedEventsCollection collection = new GestureChainedEventsCollection();
					GestureEvent gestTextValueEvent = (GestureEvent) gest.getTextValue();
					collection.setTextValueEvent( gestTextValueEvent.cloneGestureEvent() );
					handEntity = new GestureChainedEventsEntity( collection, segmentPanel, handWrp.getField() );
					// The new hand keeps the ID stored on the gesture so lookups by that ID find
					// it, and takes the gesture's lock flag and start and end times.
					handEntity.setID( depHandID );
					handEntity.setField( handWrp.getField() );
					handEntity.updateParentEntity();
					boolean isLockedGesturePhonAlignments = gest.isLockedGesturePhonAlignments();
					handEntity.setLockedGesturePhonAlignments( isLockedGesturePhonAlignments );
					handEntity.setStartTimeInfo( gest.getStartTimeInfo() );
					handEntity.setEndTimeInfo( gest.getEndTimeInfo() );
				}
				handWrp.addEventsEntity( handEntity );
				handEntity.setRefEntityId( gest.getID() );
				gest.setDependentHandEntity( handEntity );
			}
		}

		if( depHandShapeID != null && !depHandShapeID.isEmpty() ) {
			EventsEntity hndShapeEnt = handShapeWrp.getGestureHandShapeField()
					.getEntity( depHandShapeID );

			// Besides referencing the linked hand's ID, a gesture hand shape also gets a direct
			// back-link to the gesture, which the gloss path does not set.
			if( hndShapeEnt != null ) {
				GestureHandShapeEntity hndShapeEntity = (GestureHandShapeEntity) hndShapeEnt;
				hndShapeEntity.setRefEntityId( gest.getDependentHandEntity() != null ?
						gest.getDependentHandEntityID() :
						null );
				gest.setDependentHandShapeEntity( hndShapeEntity );
				hndShapeEntity.setRefGestureEntity( gest );
			} else {
				//try to find the hand shape entity in the track
				String fieldID = handShapeWrp.getField()
						.getFieldID();
				SS3Track handShapeTrack = database.getTrack( fieldID );

				GestureHandShapeEntity handShapeEntity = null;
				// A gesture hand shape absent from both field and track is not created; the
				// gesture keeps the ID without a linked entity.
				SS3Entity handShapeSS3Entity = handShapeTrack.getSS3Entity( depHandShapeID );
				if( handShapeSS3Entity != null ) {
					handShapeEntity = new GestureHandShapeEntity( fieldID, handShapeSS3Entity, segmentPanel, handShapeWrp.getGestureHandShapeField() );
					handShapeEntity.setField( handShapeWrp.getField() );
					handShapeEntity.setID( handShapeSS3Entity.getID() );
					handShapeEntity.setRefEntityId( handShapeSS3Entity.getRefEntityId() );
					handShapeEntity.updateParentEntity();
				}
				if( handShapeEntity != null ) {
					handShapeWrp.addEventsEntity( handShapeEntity );
					handShapeEntity.setRefEntityId( gest.getDependentHandEntity() != null ?
							gest.getDependentHandEntityID() :
							null );
					gest.setDependentHandShapeEntity( handShapeEntity );
					handShapeEntity.setRefGestureEntity( gest );
				}
			}
		}

		if( depOrientationID != null && !depOrientationID.isEmpty() ) {
			EventsEntity orientationEnt = orientationWrp.getGestureOrientationField()
					.getEntity( depOrientationID );

			// Orientation entities follow the hand shape rules: they reference the linked hand's
			// ID, or null without one, become the gesture's dependent orientation and back-link to
			// the gesture.
			if( orientationEnt != null ) {
				GestureOrientationEntity orientationEntity = (GestureOrientationEntity) orientationEnt;
				orientationEntity.setRefEntityId( gest.getDependentHandEntity() != null ?
						gest.getDependentHandEntityID() :
						null );
				gest.setDependentOrientationEntity( orientationEntity );
				orientationEntity.setRefGestureEntity( gest );
			} else {
				//try to find the orientation entity in the track
				String fieldID = orientationWrp.getField()
						.getFieldID();
				SS3Track orientationTrack = database.getTrack( fieldID );

				GestureOrientationEntity orientationEntity = null;
				// An orientation rebuilt from the track copies the stored ID and reference; the
				// reference is then replaced below by the hand ID.
				SS3Entity orientationSS3Entity = orientationTrack.getSS3Entity( depOrientationID );
				if( orientationSS3Entity != null ) {
					orientationEntity = new GestureOrientationEntity( fieldID, orientationSS3Entity, segmentPanel, orientationWrp.getGestureOrientationField() );
					orientationEntity.setField( orientationWrp.getField() );
					orientationEntity.setID( orientationSS3Entity.getID() );
					orientationEntity.setRefEntityId( orientationSS3Entity.getRefEntityId() );
					orientationEntity.updateParentEntity();
				}
				if( orientationEntity != null ) {
					orientationWrp.addEventsEntity( orientationEntity );
					orientationEntity.setRefEntityId( gest.getDependentHandEntity() != null ?
							gest.getDependentHandEntityID() :
							null );
					gest.setDependentOrientationEntity( orientationEntity );
					orientationEntity.setRefGestureEntity( gest );
				}
			}
		}
		if( depSignTypeID != null && !depSignTypeID.isEmpty() ) {
			GestureTypeEntity signTypeEntity = (GestureTypeEntity) signTypeWrp.getField()
					.getEntity( depSignTypeID );
			// A type entity found in the field is linked both ways with the gesture.
			if( signTypeEntity != null ) {
				gest.setDependentSignTypeEntity( signTypeEntity );
				signTypeEntity.setRefGestureEntity( gest );
				// Every entity in every category field whose reference ID equals the type entity's
				// ID, ignoring case, is added as a dependent of the type entity; a null reference
				// never matches. Each such entity is cast to GestureTypeEntity, so a category
				// entity of another type throws ClassCastException.
				if( gestureTypeCategoryLabelObjects != null && !gestureTypeCategoryLabelObjects.isEmpty() ) {
					String gestureTypeID = signTypeEntity.getID();
					for( LabelObject labelObject : gestureTypeCategoryLabelObjects ) {
						ArrayList<EventsEntity> entities = labelObject.getWrapper()
								.getField()
								.getEntities();
						for( EventsEntity entity : entities ) {
							String entityRefID = entity.getRefEntityId();
							if( gestureTypeID.equalsIgnoreCase( entityRefID ) ) {
								signTypeEntity.addDependentGestureTypeEntity( (GestureTypeEntity) entity );
							}
						}
					}
				}
			} else {
				// A missing type entity leaves the gesture without a linked type.
				gest.setDependentSignTypeEntity( null );
			}
		}
	}

	/**
	 * Rebuilds a chained-events entity from stored track data by sorting each item into a slot by
	 * its item ID: 500000 onset, 500001 initial hold, 500002 final hold, 500003 offset. Any other
	 * item becomes the value event, except in fields 10501 and 10502, where it becomes a gloss
	 * text value event. Two items landing in the same slot leave the later one in the list.
	 */
	private ChainedEventsEntity createTrackEntity( SS3Entity entity,
			Field field ) {
		String fieldID = field.getFieldID();
		ChainedEventsCollection collection = new ChainedEventsCollection();
		ArrayList<SS3Item> items = entity.getItemsAsList();
		for( SS3Item item : items ) {
			String id = item.getId();
			if( id.equalsIgnoreCase( "500000" ) ) {
				collection.setOnsetEvent( new ChainedEvent( item, segmentPanel ) );
			} else if( id.equalsIgnoreCase( "500003" ) ) {
				collection.setOffsetEvent( new ChainedEvent( item, segmentPanel ) );
			} else if( id.equalsIgnoreCase( "500001" ) ) {
				collection.setInitialHoldEvent( new ChainedEvent( item, segmentPanel ) );
			} else if( id.equalsIgnoreCase( "500002" ) ) {
				collection.setFinalHoldEvent( new ChainedEvent( item, segmentPanel ) );
			} else {
				if( fieldID.equalsIgnoreCase( "10501" ) || fieldID.equalsIgnoreCase( "10502" ) ) {
					collection.setTextValueEvent( new GlossChainedEvent( item, segmentPanel ) );
				} else {
					collection.setValueEvent( new ChainedEvent( item, segmentPanel ) );
				}
			}
		}

		// ID, reference and the gloss lock flag are copied from the stored entity, so the rebuilt
		// entity keeps the links it had in the database.
		ChainedEventsEntity cEntity = new ChainedEventsEntity( collection, segmentPanel, field );
		cEntity.setID( entity.getID() );
		cEntity.setField( field );
		cEntity.setRefEntityId( entity.getRefEntityId() );
		cEntity.updateParentEntity();
		boolean isLockedGlossPhonAlignments = entity.isLockedGlossPhoneAlignments();
		cEntity.setLockedGlossPhonAlignments( isLockedGlossPhonAlignments );

		return cEntity;
	}

	/**
	 * Item IDs 700000 to 700004 fill the preparation, pre-stroke hold, post-stroke hold,
	 * retraction and relaxed slots, and any other item becomes a gesture text value event whatever
	 * the field. ID, reference and the stored gesture lock flag are copied to the new entity.
	 */
	private GestureChainedEventsEntity createGestureHandTrackEntity(
			SS3Entity entity,
			Field field ) {
		field.getFieldID();
		GestureChainedEventsCollection collection = new GestureChainedEventsCollection();
		ArrayList<SS3Item> items = entity.getItemsAsList();
		for( SS3Item item : items ) {
			String id = item.getId();
			if( id.equalsIgnoreCase( "700000" ) ) {
				collection.setPreparationEvent( new GestureChainedEvent( item, segmentPanel ) );
			} else if( id.equalsIgnoreCase( "700003" ) ) {
				collection.setRetractionEvent( new GestureChainedEvent( item, segmentPanel ) );
			} else if( id.equalsIgnoreCase( "700001" ) ) {
				collection.setPrestrokeHoldEvent( new GestureChainedEvent( item, segmentPanel ) );
			} else if( id.equalsIgnoreCase( "700002" ) ) {
				collection.setPoststrokeHoldEvent( new GestureChainedEvent( item, segmentPanel ) );
			} else if( id.equalsIgnoreCase( "700004" ) ) {
				collection.setRelaxedEvent( new GestureChainedEvent( item, segmentPanel ) );
			} else {
				collection.setTextValueEvent( new GestureEvent( item, segmentPanel ) );
			}
		}

		GestureChainedEventsEntity cEntity = new GestureChainedEventsEntity( collection, segmentPanel, field );
		cEntity.setID( entity.getID() );
		cEntity.setField( field );
		cEntity.setRefEntityId( entity.getRefEntityId() );
		cEntity.updateParentEntity();
		boolean isLockedGesturePhonAlignments = entity.isLockedGesturePhoneAlignments();
		cEntity.setLockedGesturePhonAlignments( isLockedGesturePhonAlignments );

		return cEntity;
	}

	/**
	 * Item IDs 800000 to 800003 fill the onset, initial hold, final hold and offset slots. Other
	 * items become an apex text value event in fields 27003 and 27004 and a plain value event
	 * elsewhere. The apex lock flag is taken from the stored gesture lock flag.
	 */
	private ApexChainedApexEventsEntity createTrackApexEntity( SS3Entity entity, Field field ) {
		String fieldID = field.getFieldID();
		ChainedApexEventsCollection collection = new ChainedApexEventsCollection();
		ArrayList<SS3Item> items = entity.getItemsAsList();
		for( SS3Item item : items ) {
			String id = item.getId();
			if( id.equalsIgnoreCase( "800000" ) ) {
				collection.setOnsetEvent( new ChainedApexEvent( item, segmentPanel ) );
			} else if( id.equalsIgnoreCase( "800003" ) ) {
				collection.setOffsetEvent( new ChainedApexEvent( item, segmentPanel ) );
			} else if( id.equalsIgnoreCase( "800001" ) ) {
				collection.setInitialHoldEvent( new ChainedApexEvent( item, segmentPanel ) );
			} else if( id.equalsIgnoreCase( "800002" ) ) {
				collection.setFinalHoldEvent( new ChainedApexEvent( item, segmentPanel ) );
			} else {
				if( fieldID.equalsIgnoreCase( "27003" ) || fieldID.equalsIgnoreCase( "27004" ) ) {
					collection.setTextValueEvent( new ApexChainedApexEvent( item, segmentPanel ) );
				} else {
					collection.setValueEvent( new ChainedApexEvent( item, segmentPanel ) );
				}
			}
		}

		ApexChainedApexEventsEntity cEntity = new ApexChainedApexEventsEntity( collection, segmentPanel, field );
		cEntity.setID( entity.getID() );
		cEntity.setField( field );
		cEntity.setRefEntityId( entity.getRefEntityId() );
		cEntity.updateParentEntity();
		boolean isLockedGesturePhonAlignments = entity.isLockedGesturePhoneAlignments();
		cEntity.setLockedApexPhonAlignments( isLockedGesturePhonAlignments );
		return cEntity;
	}

	/**
	 * Links only from the entity to its mirror. An ID that is null, empty or absent from the other
	 * gloss field leaves the entity unchanged; the reverse link is set in
	 * getCodingSchemaAsTreeNode or in setDependency.
	 */
	private void setDependentGlossEntity( GlossChainedEventsEntity entity,
			GlossFieldWrapper glsWrp ) {
		String id = entity.getDependentGlossEntityID();
		if( id != null && !id.isEmpty() ) {
			EventsEntity ndEntity = glsWrp.getGlossField()
					.getEntity( id );
			if( ndEntity != null ) {
				GlossChainedEventsEntity dependentGlossEntity = (GlossChainedEventsEntity) ndEntity;
				entity.setDependentGlossEntity( dependentGlossEntity );
			}
		}
	}

	/**
	 * Links only from the gesture to its mirror in the other gesture field; an ID that is null,
	 * empty or absent changes nothing.
	 */
	private void setDependentGestureEntity( GestureEventsEntity entity,
			GestureFieldWrapper gestWrp ) {
		String id = entity.getDependentGestureEntityID();
		if( id != null && !id.isEmpty() ) {
			EventsEntity ndEntity = gestWrp.getGestureField()
					.getEntity( id );
			if( ndEntity != null ) {
				GestureEventsEntity dependentGlossEntity = (GestureEventsEntity) ndEntity;
				entity.setDependentGestureEntity( dependentGlossEntity );
			}
		}
	}

	/**
	 * Creates one label for a scheme field, builds its wrapper from the field's track in this
	 * segment tier with the given time range, and attaches the label under parent. A null field
	 * adds nothing and returns null.
	 */
	private LabelObject addField( SS3Field field, LabelObject parent,
			boolean addDependentWrapper, SS3GlossWindowSegment segmentTier,
			PresentationField parentField, TimeRange timeRange ) {
		if( field != null ) {
			LabelObject obj = new LabelObject( parent, field.getId(), field.getLabelOrName() );
			SS3Track track = database.getTrack( field.getId(), segmentTier );
			// The wrapper is built with the supplied time range.
			FieldWrapper wrapper = factory.createFieldWrapper( track, segmentPanel, parentField, timeRange );
			// A field starts visible only when its track in this tier has at least one entity;
			// label and wrapper get the same flag.
			boolean isVisible = !track.getEntities()
					.isEmpty();
			obj.setVisible( isVisible );
			wrapper.setVisible( isVisible );
			// Permanent visibility is recorded at three levels: for each gloss window item that
			// lists this field ID, for the segment tier, and across the whole gloss window.
			for( SS3GlossWindowItem u : segmentTier.getSS3GlossWindowItems() ) {
				if( u.getPermanentVisibleFieldIDs()
						.contains( field.getId() ) ) {
					obj.setUtterancePermanentlyVisible( u );
				}
			}
			if( segmentTier.getPermanentFieldIDs()
					.contains( field.getId() ) ) {
				obj.setPermanentlyVisibleAcrossSegmentTier( true );
			}
			if( segmentPanel.getSS3Database()
					.getSS3GlossWindow()
					.getPermanentFieldIDs()
					.contains( field.getId() ) ) {
				obj.setPermanentlyVisibleGlobally( true );
			}
			// The field takes its color from the scheme entry.
			wrapper.getField()
					.setColor( field.getColor() );

			// Dependent registration needs a parent whose wrapper is already set. That holds for
			// the nested hand shape, orientation and category labels, because their parents were
			// built by this method first.
			if( addDependentWrapper ) parent.getWrapper()
					.addDependentWrapper( wrapper );

			obj.setWrapper( wrapper );
			parent.addChild( obj );

			return obj;
		}
		return null;
	}

	@Deprecated
	private LabelObject addField( SS3Field field, LabelObject parent,
			boolean addDependentWrapper, SS3GlossWindowSegment segmentTier,
			PresentationField parentField ) {
		// Uses the video time range from SS3Singleton; every gloss, hand, gesture and related
		// field in getCodingSchemaAsTreeNode goes through this overload.
		return addField( field, parent, addDependentWrapper, segmentTier, parentField, SS3Singleton.getVideoTimeRange() );
	}

	/**
	 * returns a map with the field ID as the key and the list of rows read from the graph file
	 * for that field as the value.
	 *
	 * @param graph
	 *        the graph whose file is read
	 *
	 * @return the map
	 */
	private Map<String, List<GraphFileRow>> parseGraphFileToRawFormat( Graph graph ) {
		// Rows are grouped by their field ID in file order; the row variables declared here are
		// overwritten for each parsed line.
		Map<String, List<GraphFileRow>> graphMap = new HashMap<>();
		String rowFieldID = null;
		String rowFieldName = null;
		double rowTimeValue = 0;
		double rowFieldValue = 0;

		// this will contain all the lines from the csv file
		List<String[]> lines = new ArrayList<>();

		// The reader stays null if opening the file fails. The IOException is then logged, no
		// lines are collected and an empty map is returned; a failure mid-file keeps the lines
		// read so far.
		BufferedReader in = null;
		try {
			in = new BufferedReader( new FileReader( Paths.get( graph.uri() )
					.toAbsolutePath()
					.toString() ) );
			String str = "";

			while( ( str = in.readLine() ) != null ) {
				// split each line along the ","s that are outside of quotes
				String[] splitLine = str.split( ",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1 );
				lines.add( splitLine );
			}
		} catch( IOException e ) {
			SS3SignStreamApplication.logger.log( java.util.logging.Level.INFO, "File Read Error" );
		}
		// A row is kept only with exactly four columns, each a label and a value separated by
		// exactly one colon. A value that itself contains a colon gives three parts and drops the
		// row.
		for( String[] line : lines ) {
			// if there is not all time value, field id, value, etc.
			if( line.length != 4 ) continue;
			// row is in the format "Time:value"
			String[] timeAttr = line[0].split( ":" );
			if( timeAttr.length != 2 ) continue;
			String timeValue = timeAttr[1] != null ? timeAttr[1].trim() : "";
			// row is in the format "fieldID:value"
			String[] fieldIDAttr = line[1].split( ":" );
			if( fieldIDAttr.length != 2 ) continue;
			// row is in the format "fieldName:value"
			String[] fieldNameAttr = line[2].split( ":" );
			if( fieldNameAttr.length != 2 ) continue;
			// row is in the format "value:double"
			String[] fieldValueAttr = line[3].split( ":" );
			if( fieldValueAttr.length != 2 ) continue;

			// Time and value must parse as doubles; a failure logs the message and skips only that
			// row.
			try {
				// actually extracting the doubles
				rowTimeValue = Double.parseDouble( timeValue );
				rowFieldID = fieldIDAttr[1].trim();
				rowFieldName = fieldNameAttr[1].trim();
				rowFieldValue = Double.parseDouble( fieldValueAttr[1].trim() );
				// The time column is read as milliseconds: multiplying by 1,000,000 and rounding
				// gives nanoseconds, so 1.5 becomes 1,500,000 ns, which graph.range().time turns
				// into a Time.
				Time time = graph.range()
						.time( Math.round( rowTimeValue * 1000000.0 ), TimeUnit.NANOSECOND );
				GraphFileRow row = new GraphFileRow( time, rowFieldValue, rowFieldID, rowFieldName );

				// mapping them into the hashmap
				if( graphMap.get( rowFieldID ) == null ) {
					List<GraphFileRow> rows = new ArrayList<>();
					graphMap.put( rowFieldID, rows );
				}
				// The first row of a field creates its list, and later rows with the same ID
				// append to it in file order.
				List<GraphFileRow> rows = graphMap.get( rowFieldID );
				rows.add( row );
			} catch( NumberFormatException e ) {
				SS3SignStreamApplication.logger.log( java.util.logging.Level.INFO, e.getMessage() );
				continue;
			}
		}

		try {
			// The reader is closed only after all lines are parsed; a close failure is printed and
			// the map is still returned.
			if( in != null ) in.close();
		} catch( IOException e ) {
			e.printStackTrace();
		}
		return graphMap;
	}

	/**
	 * Pairs each hand shape entity with a hand and a gloss and removes what stays unpaired. For
	 * each hand shape it finds a hand through getHandEntity and that hand's gloss, and links them
	 * when both exist. Otherwise it looks for a gloss whose time span overlaps the hand shape,
	 * clones that gloss into a new hand entity in the hand field, and links all three. A hand
	 * shape with no gloss either way is left unpaired.
	 */
	private void setOneHandDependency( GlossFieldWrapper glsWrp,
			DomNdomHandFieldWrapper hndWrp, HandShapeFieldWrapper hsWrp ) {
		ArrayList hsEntities = hsWrp.getHandShapeField()
				.getEntities();
		ArrayList hnEntities = hndWrp.getField()
				.getEntities();

		ArrayList<HandShapeEntity> validHsEntities = new ArrayList<>();
		ArrayList<ChainedEventsEntity> validHndEntities = new ArrayList<>();

		for( Object hsObject : hsEntities ) {
			HandShapeEntity hsEntity = (HandShapeEntity) hsObject;
			ChainedEventsEntity hndEntity = getHandEntity( hsEntity, hndWrp );
			GlossChainedEventsEntity glsEntity = getGlossEntity( hndEntity, glsWrp );
			if( hndEntity != null && glsEntity != null ) {
				validHsEntities.add( hsEntity );
				validHndEntities.add( hndEntity );
				setDependencies( glsEntity, hndEntity, hsEntity );
			} else {
				glsEntity = getGlossEntity( hsEntity, glsWrp.getGlossField()
						.getGlossChainedEventsEntityCollection() );
				if( glsEntity != null ) {
					hndEntity = glsEntity.clone( hndWrp.getField()
							.getFieldID() );
					hndWrp.getField()
							.addEventsEntity( hndEntity );
					setDependencies( glsEntity, hndEntity, hsEntity );
					validHsEntities.add( hsEntity );
					validHndEntities.add( hndEntity );
				}
			}
		}

		// Pruning runs only when fewer hand shapes were paired than exist. Unpaired ones are
		// collected first and then removed from the list returned by getEntities, so that list is
		// not changed while it is iterated.
		if( validHsEntities.size() < hsEntities.size() ) {
			ArrayList<HandShapeEntity> delHsEntities = new ArrayList<>();
			for( Object hsEntity1 : hsEntities ) {
				HandShapeEntity hsEntity = (HandShapeEntity) hsEntity1;
				if( !validHsEntities.contains( hsEntity ) ) {
					delHsEntities.add( hsEntity );
				}
			}
			for( HandShapeEntity del : delHsEntities ) {
				hsEntities.remove( del );
			}
		}

		// Hand entities that no hand shape claimed are removed the same way, so a hand serving a
		// gloss but lacking a hand shape can be removed too.
		if( validHndEntities.size() < hnEntities.size() ) {
			ArrayList<ChainedEventsEntity> delHndEntities = new ArrayList<>();
			for( Object hnEntity : hnEntities ) {
				ChainedEventsEntity hEntity = (ChainedEventsEntity) hnEntity;
				if( !validHndEntities.contains( hEntity ) ) {
					delHndEntities.add( hEntity );
				}
			}
			for( ChainedEventsEntity del : delHndEntities ) {
				hnEntities.remove( del );
			}
		}
	}

	/**
	 * Hand shapes and then orientations are each paired with a hand and a gesture, cloning the
	 * overlapping gesture into a new hand when none is found. A hand is kept when either a hand
	 * shape or an orientation claimed it, so hands are pruned only after both loops.
	 */
	private void setOneHandDependency( GestureFieldWrapper gestWrp,
			GestureDomNdomHandFieldWrapper hndWrp,
			GestureHandShapeFieldWrapper hsWrp,
			GestureOrientationFieldWrapper ornWrp ) {
		ArrayList hsEntities = hsWrp.getGestureHandShapeField()
				.getEntities();
		ArrayList ornEntities = ornWrp.getGestureOrientationField()
				.getEntities();
		ArrayList hnEntities = hndWrp.getField()
				.getEntities();

		ArrayList<GestureHandShapeEntity> validHsEntities = new ArrayList<>();
		ArrayList<GestureOrientationEntity> validOrnEntities = new ArrayList<>();
		ArrayList<GestureChainedEventsEntity> validHndEntities = new ArrayList<>();

		for( Object hsObject : hsEntities ) {
			GestureHandShapeEntity hsEntity = (GestureHandShapeEntity) hsObject;
			GestureChainedEventsEntity hndEntity = getHandEntity( hsEntity, hndWrp );
			GestureEventsEntity gestEntity = getGestureEntity( hndEntity, gestWrp );
			if( hndEntity != null && gestEntity != null ) {
				validHsEntities.add( hsEntity );
				validHndEntities.add( hndEntity );
				setDependencies( gestEntity, hndEntity, hsEntity );
			} else {
				gestEntity = getGestureEntity( hsEntity, gestWrp.getGestureField()
						.getGestureEventsEntityCollection() );
				if( gestEntity != null ) {
					hndEntity = gestEntity.clone( hndWrp.getField()
							.getFieldID() );
					hndWrp.getField()
							.addEventsEntity( hndEntity );
					setDependencies( gestEntity, hndEntity, hsEntity );
					validHsEntities.add( hsEntity );
					validHndEntities.add( hndEntity );
				}
			}
		}

		// Orientations are paired after hand shapes, so hands created by cloning for hand shapes
		// are already in the hand field when orientations are matched.
		for( Object ornObject : ornEntities ) {
			GestureOrientationEntity ornEntity = (GestureOrientationEntity) ornObject;
			GestureChainedEventsEntity hndEntity = getHandEntity( ornEntity, hndWrp );
			GestureEventsEntity gestEntity = getGestureEntity( hndEntity, gestWrp );
			if( hndEntity != null && gestEntity != null ) {
				validOrnEntities.add( ornEntity );
				validHndEntities.add( hndEntity );
				setDependencies( gestEntity, hndEntity, ornEntity );
			} else {
				gestEntity = getGestureEntity( ornEntity, gestWrp.getGestureField()
						.getGestureEventsEntityCollection() );
				if( gestEntity != null ) {
					hndEntity = gestEntity.clone( hndWrp.getField()
							.getFieldID() );
					hndWrp.getField()
							.addEventsEntity( hndEntity );
					setDependencies( gestEntity, hndEntity, ornEntity );
					validOrnEntities.add( ornEntity );
					validHndEntities.add( hndEntity );
				}
			}
		}

		if( validHsEntities.size() < hsEntities.size() ) {
			ArrayList<GestureHandShapeEntity> delHsEntities = new ArrayList<>();
			for( Object hsEntity1 : hsEntities ) {
				GestureHandShapeEntity hsEntity = (GestureHandShapeEntity) hsEntity1;
				if( !validHsEntities.contains( hsEntity ) ) {
					delHsEntities.add( hsEntity );
				}
			}
			for( GestureHandShapeEntity del : delHsEntities ) {
				hsEntities.remove( del );
			}
		}

		if( validOrnEntities.size() < ornEntities.size() ) {
			ArrayList<GestureOrientationEntity> delOrnEntities = new ArrayList<>();
			for( Object ornEntity1 : ornEntities ) {
				GestureOrientationEntity ornEntity = (GestureOrientationEntity) ornEntity1;
				if( !validOrnEntities.contains( ornEntity ) ) {
					delOrnEntities.add( ornEntity );
				}
			}
			for( GestureOrientationEntity del : delOrnEntities ) {
				ornEntities.remove( del );
			}
		}

		if( validHndEntities.size() < hnEntities.size() ) {
			ArrayList<GestureChainedEventsEntity> delHndEntities = new ArrayList<>();
			for( Object hnEntity : hnEntities ) {
				GestureChainedEventsEntity hEntity = (GestureChainedEventsEntity) hnEntity;
				if( !validHndEntities.contains( hEntity ) ) {
					delHndEntities.add( hEntity );
				}
			}
			for( GestureChainedEventsEntity del : delHndEntities ) {
				hnEntities.remove( del );
			}
		}
	}

	/**
	 * Pairs hands and hand shapes on each side, then links each gloss of ndGlsWrp both ways to the
	 * glsWrp gloss whose ID equals its reference ID; unmatched glosses keep their current links.
	 */
	private void setDependency( GlossFieldWrapper glsWrp,
			GlossFieldWrapper ndGlsWrp, DomNdomHandFieldWrapper rightHandWrp,
			DomNdomHandFieldWrapper leftHandWrp,
			HandShapeFieldWrapper rightHandShapeWrp,
			HandShapeFieldWrapper leftHandShapeWrp ) {
		setOneHandDependency( glsWrp, rightHandWrp, rightHandShapeWrp );
		setOneHandDependency( ndGlsWrp, leftHandWrp, leftHandShapeWrp );

		GlossChainedEventsEntityCollection glsColl = glsWrp.getGlossField()
				.getGlossChainedEventsEntityCollection();
		GlossChainedEventsEntityCollection ndGlsColl = ndGlsWrp.getGlossField()
				.getGlossChainedEventsEntityCollection();

		ArrayList<GlossChainedEventsEntity> ndGlss = ndGlsColl.getEntities();

		for( GlossChainedEventsEntity gls : ndGlss ) {
			String refID = gls.getRefEntityId();
			GlossChainedEventsEntity nGls = glsColl.getEntity( refID );
			if( nGls != null ) {
				gls.setDependentGlossEntity( nGls );
				nGls.setDependentGlossEntity( gls );
			} else {
				gls.getText();
			}
		}

	}

	/**
	 * Pairs hands with hand shapes and orientations on each side, then links each gesture of
	 * ndGestWrp both ways to the gestWrp gesture whose ID equals its reference ID.
	 */
	private void setDependency( GestureFieldWrapper gestWrp,
			GestureFieldWrapper ndGestWrp,
			GestureDomNdomHandFieldWrapper rightHandWrp,
			GestureDomNdomHandFieldWrapper leftHandWrp,
			GestureHandShapeFieldWrapper rightHandShapeWrp,
			GestureHandShapeFieldWrapper leftHandShapeWrp,
			GestureOrientationFieldWrapper rightHandOrientationWrp,
			GestureOrientationFieldWrapper leftHandOrientationWrp ) {
		setOneHandDependency( gestWrp, rightHandWrp, rightHandShapeWrp, rightHandOrientationWrp );
		setOneHandDependency( ndGestWrp, leftHandWrp, leftHandShapeWrp, leftHandOrientationWrp );

		GestureEventsEntityCollection gestColl = gestWrp.getGestureField()
				.getGestureEventsEntityCollection();
		GestureEventsEntityCollection ndGestColl = ndGestWrp.getGestureField()
				.getGestureEventsEntityCollection();

		ArrayList<GestureEventsEntity> ndGests = ndGestColl.getEntities();

		for( GestureEventsEntity gest : ndGests ) {
			String refID = gest.getRefEntityId();
			GestureEventsEntity nGest = gestColl.getEntity( refID );
			if( nGest != null ) {
				gest.setDependentGestureEntity( nGest );
				nGest.setDependentGestureEntity( gest );
			} else {
				gest.getText();
			}
		}

	}

	/**
	 * Each gloss of the first wrapper without a sign type gets a new entity in the first sign type
	 * field, linked to the gloss and also given to its mirror gloss. A gloss of the second wrapper
	 * gets its own new entity only when it has neither a mirror nor a sign type, so a mirrored
	 * second-side gloss gets nothing here beyond what its mirror passed on.
	 */
	private void addSignTypeDependencies( GlossFieldWrapper dGlsWrapper,
			GlossFieldWrapper ndGlsWrapper,
			SignTypeFieldWrapper dSignTypeFieldWrapper,
			SignTypeFieldWrapper ndSignTypeFieldWrapper ) {
		SignTypeField dSignTypeField = (SignTypeField) dSignTypeFieldWrapper.getField();
		SignTypeField ndSignTypeField = (SignTypeField) ndSignTypeFieldWrapper.getField();

		ArrayList glossEntities = dGlsWrapper.getGlossField()
				.getEntities();
		for( Object obj : glossEntities ) {
			GlossChainedEventsEntity glsEntity = (GlossChainedEventsEntity) obj;
			if( glsEntity.getDependentSignTypeEntity() == null ) {
				SignTypeEntity newEntity = getSignTypeEntity( glsEntity, dSignTypeField );
				glsEntity.setDependentSignTypeEntity( newEntity );
				newEntity.setRefGlossEntity( glsEntity );
				GlossChainedEventsEntity depGlsEntity = glsEntity.getDependentGlossEntity();
				if( depGlsEntity != null ) depGlsEntity.setDependentSignTypeEntity( newEntity );
			}
		}

		ArrayList ndGlossEntities = ndGlsWrapper.getGlossField()
				.getEntities();
		for( Object obj : ndGlossEntities ) {
			GlossChainedEventsEntity ndGlsEntity = (GlossChainedEventsEntity) obj;
			if( ndGlsEntity.getDependentGlossEntity() == null && ndGlsEntity.getDependentSignTypeEntity() == null ) {
				SignTypeEntity newEntity = getSignTypeEntity( ndGlsEntity, ndSignTypeField );
				ndGlsEntity.setDependentSignTypeEntity( newEntity );
				newEntity.setRefGlossEntity( ndGlsEntity );
			}
		}
	}

	/**
	 * Creates a sign type event spanning the gloss's start and end, derives sign type and
	 * name-sign flag from the gloss, gives the entity a fresh unique ID and adds it to the sign
	 * type field before returning it.
	 */
	private SignTypeEntity getSignTypeEntity( GlossChainedEventsEntity glsEntity,
			SignTypeField signTypeField ) {
		SignTypeEvent newEvent = new SignTypeEvent( segmentPanel, glsEntity.getStartTimeInfo(), glsEntity.getEndTimeInfo() );
		newEvent.setSignType( SignType.getSignTypeFromGloss( glsEntity ) );
		newEvent.setNameSign( glsEntity.getGlossEntityProperties()
				.isNameSign() );
		SignTypeEntity newEntity = new SignTypeEntity( newEvent, segmentPanel, signTypeField );
		newEntity.setID( Util.getLongUniqueNumber() );
		newEntity.updateParentEntity();
		signTypeField.addEventsEntity( newEntity );
		return newEntity;
	}

	/**
	 * Finds the hand for a hand shape in three steps, each tried only if the previous one failed:
	 * the hand whose ID equals the shape's reference ID, the hand at the shape's midpoint
	 * coordinate, and a hand with exactly the same start and end times. A shape from coordinate
	 * 100 to 300 is looked up at 200. When several hands match the times, the last in the list is
	 * used.
	 */
	private ChainedEventsEntity getHandEntity( HandShapeEntity handShapeEntity,
			DomNdomHandFieldWrapper handWrp ) {
		String refHandID = handShapeEntity.getRefEntityId();
		EventsEntity entity = null;
		if( refHandID != null ) {
			entity = handWrp.getField()
					.getEntity( refHandID );
		}
		if( entity == null ) {
			// fall back to the hand entity at the midpoint of the hand shape
			double startCoordinate = handShapeEntity.getStartTimeCoordinate();
			double endCoordinate = handShapeEntity.getEndTimeCoordinate();
			double midCoordinate = startCoordinate + ( endCoordinate - startCoordinate ) / 2;
			entity = handWrp.getField()
					.getEntityAt( midCoordinate );
		}
		if( entity == null ) {
			ArrayList list = handWrp.getField()
					.getEntities();
			for( int i = 0; i < list.size(); i++ ) {
				EventsEntity ent = (EventsEntity) list.get( i );
				Time startTimeInfo = ent.getStartTimeInfo();
				Time endTimeInfo = ent.getEndTimeInfo();
				Time hsStartTimeInfo = handShapeEntity.getStartTimeInfo();
				Time hsEndTimeInfo = handShapeEntity.getEndTimeInfo();
				if( startTimeInfo.equals( hsStartTimeInfo ) && endTimeInfo.equals( hsEndTimeInfo ) ) {
					entity = ent;
				}
			}
		}
		if( entity != null && isValid( handShapeEntity, entity ) ) return (ChainedEventsEntity) entity;

		return null;
	}

	/**
	 * Same three-step lookup for a gesture hand shape: reference ID, entity at the midpoint
	 * coordinate, then exact start and end match, the last match winning.
	 */
	private GestureChainedEventsEntity getHandEntity(
			GestureHandShapeEntity handShapeEntity,
			GestureDomNdomHandFieldWrapper handWrp ) {
		String refHandID = handShapeEntity.getRefEntityId();
		EventsEntity entity = null;
		if( refHandID != null ) {
			entity = handWrp.getField()
					.getEntity( refHandID );
		}
		if( entity == null ) {
			// fall back to the hand entity at the midpoint of the hand shape
			double startCoordinate = handShapeEntity.getStartTimeCoordinate();
			double endCoordinate = handShapeEntity.getEndTimeCoordinate();
			double midCoordinate = startCoordinate + ( endCoordinate - startCoordinate ) / 2;
			entity = handWrp.getField()
					.getEntityAt( midCoordinate );
		}
		if( entity == null ) {
			ArrayList list = handWrp.getField()
					.getEntities();
			for( int i = 0; i < list.size(); i++ ) {
				EventsEntity ent = (EventsEntity) list.get( i );
				Time startTimeInfo = ent.getStartTimeInfo();
				Time endTimeInfo = ent.getEndTimeInfo();
				Time hsStartTimeInfo = handShapeEntity.getStartTimeInfo();
				Time hsEndTimeInfo = handShapeEntity.getEndTimeInfo();
				if( startTimeInfo.equals( hsStartTimeInfo ) && endTimeInfo.equals( hsEndTimeInfo ) ) {
					entity = ent;
				}
			}
		}
		if( entity != null && isValid( handShapeEntity, entity ) ) return (GestureChainedEventsEntity) entity;

		return null;
	}

	/**
	 * Same three-step lookup for an orientation, so orientations without a reference ID still find
	 * the hand they lie over.
	 */
	private GestureChainedEventsEntity getHandEntity(
			GestureOrientationEntity orientationEntity,
			GestureDomNdomHandFieldWrapper handWrp ) {
		String refHandID = orientationEntity.getRefEntityId();
		EventsEntity entity = null;
		if( refHandID != null ) {
			entity = handWrp.getField()
					.getEntity( refHandID );
		}
		if( entity == null ) {
			// fall back to the hand entity at the midpoint of the orientation
			double startCoordinate = orientationEntity.getStartTimeCoordinate();
			double endCoordinate = orientationEntity.getEndTimeCoordinate();
			double midCoordinate = startCoordinate + ( endCoordinate - startCoordinate ) / 2;
			entity = handWrp.getField()
					.getEntityAt( midCoordinate );
		}
		if( entity == null ) {
			ArrayList list = handWrp.getField()
					.getEntities();
			for( int i = 0; i < list.size(); i++ ) {
				EventsEntity ent = (EventsEntity) list.get( i );
				Time startTimeInfo = ent.getStartTimeInfo();
				Time endTimeInfo = ent.getEndTimeInfo();
				Time ornStartTimeInfo = orientationEntity.getStartTimeInfo();
				Time ornEndTimeInfo = orientationEntity.getEndTimeInfo();
				if( startTimeInfo.equals( ornStartTimeInfo ) && endTimeInfo.equals( ornEndTimeInfo ) ) {
					entity = ent;
				}
			}
		}
		if( entity != null && isValid( orientationEntity, entity ) ) return (GestureChainedEventsEntity) entity;

		return null;
	}

	private boolean isValid( EventsEntity entity1, EventsEntity entity2 ) {
		return true;
	}

	/**
	 * Finds a gloss by time overlap: the entity becomes a segment from its start to end time, and
	 * each gloss a rectangle spanning its times. Touching ends count, so an entity from 5 to 10
	 * matches a gloss from 10 to 20, and the last overlapping gloss in list order is returned.
	 * Glosses with null times are deleted from the collection first, since reading their double
	 * values would throw.
	 */
	private GlossChainedEventsEntity getGlossEntity(
			EventsEntity hsEntity,
			GlossChainedEventsEntityCollection glsColl ) {
		double hsStartTime = hsEntity.getStartTimeInfo()
				.doubleValue();
		double hsEndTime = hsEntity.getEndTimeInfo()
				.doubleValue();
		Line2D domLine = new Line2D.Double( hsStartTime, 0, hsEndTime, 0 );
		ArrayList<GlossChainedEventsEntity> glosses = glsColl.getEntities();
		GlossChainedEventsEntity entity = null;

		//Remove Entities with null start and end time info
		ArrayList<GlossChainedEventsEntity> entitiesToDelete = new ArrayList<>();
		for( GlossChainedEventsEntity gloss : glosses ) {
			if( gloss == null || gloss.getStartTimeInfo() == null || gloss.getEndTimeInfo() == null ) //remove entity
				entitiesToDelete.add( gloss );
		}
		for( GlossChainedEventsEntity toDelete : entitiesToDelete ) {
			glsColl.deleteEntity( toDelete );
		}

		for( GlossChainedEventsEntity gloss : glosses ) {
			double startMovieTime = gloss.getStartTimeInfo()
					.doubleValue();
			double endMovieTime = gloss.getEndTimeInfo()
					.doubleValue();
			double w = endMovieTime - startMovieTime;
			// The rectangle runs from y 0 to 1, so the segment at y 0 lies on its top edge and
			// only the time ranges decide the overlap.
			if( domLine.intersects( startMovieTime, 0, w, 1 ) )
				entity = gloss;
		}

		return entity;
	}

	/**
	 * Same overlap search over gestures, deleting gestures with null times first and returning the
	 * last overlapping one in list order.
	 */
	private GestureEventsEntity getGestureEntity(
			EventsEntity depEntity,
			GestureEventsEntityCollection gestColl ) {
		double depStartTime = depEntity.getStartTimeInfo()
				.doubleValue();
		double depEndTime = depEntity.getEndTimeInfo()
				.doubleValue();
		Line2D domLine = new Line2D.Double( depStartTime, 0, depEndTime, 0 );
		ArrayList<GestureEventsEntity> glosses = gestColl.getEntities();
		GestureEventsEntity entity = null;

		//Remove Entities with null start and end time info
		ArrayList<GestureEventsEntity> entitiesToDelete = new ArrayList<>();
		for( GestureEventsEntity gloss : glosses ) {
			if( gloss == null || gloss.getStartTimeInfo() == null || gloss.getEndTimeInfo() == null ) //remove entity
				entitiesToDelete.add( gloss );
		}
		for( GestureEventsEntity toDelete : entitiesToDelete ) {
			gestColl.deleteEntity( toDelete );
		}

		for( GestureEventsEntity gloss : glosses ) {
			double startMovieTime = gloss.getStartTimeInfo()
					.doubleValue();
			double endMovieTime = gloss.getEndTimeInfo()
					.doubleValue();
			double w = endMovieTime - startMovieTime;
			if( domLine.intersects( startMovieTime, 0, w, 1 ) )
				entity = gloss;
		}

		return entity;
	}

	/**
	 * Finds the gloss for a hand: by the hand's reference ID, then the gloss at the start
	 * coordinate of the hand's value or text event, and finally by time overlap with the hand. A
	 * null hand returns null, which sends setOneHandDependency to its cloning path.
	 */
	private GlossChainedEventsEntity getGlossEntity(
			ChainedEventsEntity handEntity,
			GlossFieldWrapper glsFieldWrapper ) {
		if( handEntity == null ) {
			return null;
		}
		GlossChainedEventsEntityCollection coll = glsFieldWrapper.getGlossField()
				.getGlossChainedEventsEntityCollection();
		GlossChainedEventsEntity entity = coll.getEntity( handEntity.getRefEntityId() );
		if( entity == null ) entity = coll.getEntity( handEntity.getRefEntityId() );
		if( entity == null ) {
			EventsEntity ent = glsFieldWrapper.getGlossField()
					.getEntityAt( handEntity.getValueOrTextValueEvent()
							.getStartTimeCoordinate() );
			if( ent != null ) entity = (GlossChainedEventsEntity) ent;
		}
		if( entity == null ) entity = getGlossEntity( handEntity, coll );
		if( isValid( handEntity, entity ) ) return entity;
		return null;
	}

	/**
	 * Same lookup chain for a gesture hand: reference ID, gesture at the start coordinate of the
	 * hand's value or text event, then time overlap; a null hand returns null.
	 */
	private GestureEventsEntity getGestureEntity(
			GestureChainedEventsEntity handEntity,
			GestureFieldWrapper gestFieldWrapper ) {
		if( handEntity == null ) {
			return null;
		}
		GestureEventsEntityCollection coll = gestFieldWrapper.getGestureField()
				.getGestureEventsEntityCollection();
		GestureEventsEntity entity = coll.getEntity( handEntity.getRefEntityId() );
		if( entity == null ) entity = coll.getEntity( handEntity.getRefEntityId() );
		if( entity == null ) {
			EventsEntity ent = gestFieldWrapper.getGestureField()
					.getEntityAt( handEntity.getValueOrTextValueEvent()
							.getStartTimeCoordinate() );
			if( ent != null ) entity = (GestureEventsEntity) ent;
		}
		if( entity == null ) entity = getGestureEntity( handEntity, coll );
		if( isValid( handEntity, entity ) ) return entity;
		return null;
	}

	/**
	 * Links hand and hand shape to the gloss. Only when the gloss's lock flag for phon alignments
	 * is set does it align the hand: the hand's value or text event takes the gloss text, starts
	 * at the initial hold's start or else the value's start, and ends at the final hold's end or
	 * else the value's end. Holds present on the gloss are cloned onto the hand. A gloss value
	 * from 2 s to 4 s with an initial hold from 1.5 s and no final hold gives a hand value from
	 * 1.5 s to 4 s.
	 */
	private void setDependencies( GlossChainedEventsEntity glsEntity,
								  ChainedEventsEntity handEntity,
								  HandShapeEntity handShapeEntity ) {
		glsEntity.setDependentHandEntity( handEntity );
		glsEntity.setDependentHandShapeEntity( handShapeEntity );

		if( !glsEntity.isLockedGlossPhonAlignments() ) return;
		Event value = glsEntity.getValueOrTextValueEvent();
		ChainedEvent initialHold = glsEntity.getInitialHold();
		ChainedEvent finalHold = glsEntity.getFinalHold();

		Event hndValue = handEntity.getValueOrTextValueEvent();
		ChainedEvent hndText = (ChainedEvent) handEntity.getValueOrTextValueEvent();
		hndText.setText( glsEntity.getText() );

		Time valueStartTimeInfo = value.getStartTimeInfo();
		Time valueEndTimeInfo = value.getEndTimeInfo();
		if( initialHold != null ) {
			Time initialHoldStartTimeInfo = initialHold.getStartTimeInfo();
			hndValue.setStartTimeInfo( initialHoldStartTimeInfo );
			handEntity.setInitialHoldEvent( initialHold.cloneChainedEvent() );
		} else hndValue.setStartTimeInfo( valueStartTimeInfo );

		if( finalHold != null ) {
			Time finalHoldEndTimeInfo = finalHold.getEndTimeInfo();
			hndValue.setEndTimeInfo( finalHoldEndTimeInfo );
			handEntity.setFinalHoldEvent( finalHold.cloneChainedEvent() );
		} else hndValue.setEndTimeInfo( valueEndTimeInfo );
	}

	/**
	 * Links hand and hand shape to the gesture, back-links the shape to the gesture and copies the
	 * gesture's text onto the hand's value or text event; unlike the gloss version it sets no
	 * times.
	 */
	private void setDependencies( GestureEventsEntity gestEntity,
								  GestureChainedEventsEntity handEntity,
								  GestureHandShapeEntity handShapeEntity ) {
		gestEntity.setDependentHandEntity( handEntity );
		gestEntity.setDependentHandShapeEntity( handShapeEntity );
		handShapeEntity.setRefGestureEntity( gestEntity );

		Event value = gestEntity.getValueOrTextValueEvent();
		handEntity.getValueOrTextValueEvent();
		GestureChainedEvent hndText = (GestureChainedEvent) handEntity.getValueOrTextValueEvent();
		hndText.setText( gestEntity.getText() );

		value.getStartTimeInfo();
		value.getEndTimeInfo();
	}

	/**
	 * Links hand and orientation to the gesture, back-links the orientation to the gesture and
	 * copies the gesture's text onto the hand's value or text event, with no change to any times.
	 */
	private void setDependencies( GestureEventsEntity gestEntity,
								  GestureChainedEventsEntity handEntity,
								  GestureOrientationEntity orientationEntity ) {
		gestEntity.setDependentHandEntity( handEntity );
		gestEntity.setDependentOrientationEntity( orientationEntity );
		orientationEntity.setRefGestureEntity( gestEntity );

		Event value = gestEntity.getValueOrTextValueEvent();
		handEntity.getValueOrTextValueEvent();
		GestureChainedEvent hndText = (GestureChainedEvent) handEntity.getValueOrTextValueEvent();
		hndText.setText( gestEntity.getText() );

		value.getStartTimeInfo();
		value.getEndTimeInfo();
	}
}
