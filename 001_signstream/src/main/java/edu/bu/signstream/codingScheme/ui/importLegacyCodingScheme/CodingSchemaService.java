/*
 * Compares a legacy coding scheme, given as a map of CodingSchemaField objects, with a loaded
 * master SS3CodingScheme and builds a LegacyCodingSchemaFormBean of field and value entities,
 * marking differences with "*". While comparing, it overwrites names and labels in the legacy
 * fields with the master's, so a later translation carries master names. translateToCodingSchema
 * then turns the chosen legacy fields into a new SS3CodingScheme with fresh field ids, keeping the
 * old ids as legacy and parent ids. A master schema must be loaded before compare is called,
 * because compareField reads it. It also returns field or value lists sorted by collated name.
 */
package edu.bu.signstream.codingScheme.ui.importLegacyCodingScheme;

import edu.bu.signstream.common.db.parser.SS3Parser;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.CodingSchemaField;
import edu.bu.signstream.common.util.vo.CodingSchemaFieldType;
import edu.bu.signstream.common.util.vo.CodingSchemaValue;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.ui.SS3SignStreamApplication;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

public class CodingSchemaService {
	private SS3CodingScheme masterSchema;
	private SS3Parser ss3Parser;
	/**
	 * Source of field entity ids. It is never reset, so a second compare on the same instance
	 * keeps counting from where the first stopped.
	 */
	private int counter = 0;

	public CodingSchemaService(){
		ss3Parser= new SS3Parser();
	}

	public @Deprecated void loadMasterSchema(String fileName){
		masterSchema = ss3Parser.parseSS3CodingScheme(fileName);
	}

	public void loadMasterSchema(SS3CodingScheme masterSchema){
		this.masterSchema = masterSchema;
	}

	/**
	 * Each field is compared and added in the iteration order of the map's values, which a HashMap
	 * does not fix. compareField may rename the fields in place.
	 */
	public LegacyCodingSchemaFormBean compare(HashMap lCodingSchema){
		SS3SignStreamApplication.logger.log(Level.INFO, "Comparing coding schemas...");
		LegacyCodingSchemaFormBean formBean = new LegacyCodingSchemaFormBean();
		Collection legacyCSFields = lCodingSchema.values();
		Iterator iterator = legacyCSFields.iterator();
		while ( iterator.hasNext() ) {
			CodingSchemaField csField = (CodingSchemaField) iterator.next();
			LegacyCodingSchemaEntity entity = compareField(csField);
			formBean.addEntity(entity);
		}
		return formBean;
	}

	/**
	 * Keys in diffList are cast to String, and keys with no field in lCodingSchema are skipped.
	 * Only the fields that remain are converted.
	 */
	public SS3CodingScheme translateToCodingSchema(
			LegacyCodingSchemaFormBean fb, HashMap lCodingSchema, ArrayList diffList) {
		ArrayList fields = new ArrayList();
		Iterator it = diffList.iterator();
		while ( it.hasNext() ) {
			String key = (String)it.next();
			Object obj =  lCodingSchema.get(key);
			if(obj!=null){
				fields.add(obj);
			}
		}
		return convertToSS3CodingScheme(fields);
	}

	private SS3CodingScheme convertToSS3CodingScheme(ArrayList codingScheme){
		SS3CodingScheme ss3CodingScheme = new SS3CodingScheme();
		for(int i=0;i<codingScheme.size();i++){
			CodingSchemaField field = (CodingSchemaField)codingScheme.get(i);
			// The old field id as text becomes the new field's legacy id and each value's parent
			// id. The database update later uses these to find the matching track.
			String legacyID = ""+field.getFieldId(); // store the old field/track id
			SS3Field ss3Field = new SS3Field();
			// The field gets a new id, but each value below keeps its legacy value id as its own
			// id.
			ss3Field.setId(Util.getUniqueNumber());
			ss3Field.setLegacyID(legacyID);
			ss3Field.setLabel(field.getLabel());
			ss3Field.setName(field.getName());
			ss3Field.setPrefix(field.getPrefix());
			CodingSchemaFieldType type = field.getCodingSchemaFieldType();
			ss3Field.setType(getSS3FieldType(type.getType()));
			ArrayList lValues = field.getCodingSchemeValues();
			for(int j=0;j<lValues.size();j++){
				SS3FieldValue value =  new SS3FieldValue();
				CodingSchemaValue lValue = (CodingSchemaValue)lValues.get(j);
				value.setId(lValue.getValueIDAsString()); // store old value id
				value.setLabel(lValue.getLabel());
				value.setName(lValue.getName());
				value.setParentFieldID(legacyID); // store old parent id
				ss3Field.addValue(value);
			}
			ss3CodingScheme.addFieldAndOrder(ss3Field);
		}
		// The scheme id is assigned only after all fields have been added.
		ss3CodingScheme.setID(Util.getUniqueNumber());
		return ss3CodingScheme;
	}

	/**
	 * Maps the legacy type codes "0", "1" and "3" to SS3 type names. Any other code, for example
	 * "2", is returned unchanged.
	 */
	private String getSS3FieldType(String type){
		if(type.equalsIgnoreCase("0")){
			return "NMN";
		}else if(type.equalsIgnoreCase("1")){
			return "LGGLS";
		}else if(type.equalsIgnoreCase("3")){
			return "FRT";
		}
		return type;
	}

	public SS3CodingScheme getMasterSchema() {
		return masterSchema;
	}

	/**
	 * The legacy field is looked up in the master by name, ignoring case. If it is found, its name
	 * and label are replaced with the master's, so "gloss" becomes the master's spelling. Values
	 * are compared unless the master name is "role shift". If it is not found, there are three
	 * cases: "English mouthing" is retried as "Mouthing" without a marker, names ending in "LDC
	 * POS" are left unmarked, and any other field is marked as both different and absent.
	 */
	private LegacyCodingSchemaEntity compareField(CodingSchemaField csField){
		LegacyCodingSchemaEntity entity = new LegacyCodingSchemaEntity();
		entity.setId(""+counter);
		entity.setFieldID(""+csField.getFieldId());
		counter++;
		entity.setName(csField.getName());
		entity.setLabel(csField.getLabel());

		SS3Field masterField = getSS3FieldByName(csField.getName(), masterSchema.getFields().values());
		if(masterField==null){ // Field not found
			if (csField.getName().equalsIgnoreCase("English mouthing")){ // legacy field maps to the master "Mouthing" field
				masterField = getSS3FieldByName("Mouthing", masterSchema.getFields().values());
				if(masterField!=null){
					csField.setName(masterField.getName());
					csField.setLabel(masterField.getLabel());
				}
			} else if(csField.getName().endsWith("LDC POS")){
				// ignore field
			}else{
				entity.setDiffEntityMarker("*");
				entity.setNotFoundInMasterSchemaMarker("*");
				// Against an empty master list, no value can match by name or label, so every
				// child is marked "*".
				ArrayList list = compareValues(csField.getCodingSchemeValues(), new ArrayList());
				entity.setChildren(list);
			}

		}else{ // Field found
			String mName = masterField.getName();
			String mLabel = masterField.getLabel();
			if(!csField.getName().equals(mName)){
				csField.setName(mName);
			}
			if(!csField.getLabel().equals(mLabel)){
				csField.setLabel(mLabel);
			}
			if(!mName.equals("role shift")){
				boolean legacySchemaHasValues = (csField.getCodingSchemeValues()!=null) && !csField.getCodingSchemeValues().isEmpty();
				boolean masterSchemaHasValues = (masterField.getValues()!=null) && !masterField.getValues().isEmpty();
				// Example: the legacy field has values and the master field has none, so the field
				// is marked even though there are no children to compare.
				if(legacySchemaHasValues != masterSchemaHasValues){ // only one of the fields has values
					entity.setDiffEntityMarker("*");
					System.out.println("1. field "+mName);
				}
				if(legacySchemaHasValues){
					ArrayList list = compareValues(csField.getCodingSchemeValues(), masterField.getValuesAsList());
					entity.setChildren(list);
					if(haveDifferentValues(list)){
						entity.setDiffEntityMarker("*");
					}
				}
			}
		}
		return entity;
	}

	/**
	 * Returns at the first child marked "*". compareValues always sets the marker to "" or "*", so
	 * it is never null here.
	 */
	private boolean haveDifferentValues(ArrayList valueEntities){
		Iterator it = valueEntities.iterator();
		while (it.hasNext()) {
			LegacyCodingSchemaEntity vEntity = (LegacyCodingSchemaEntity) it.next();
			if(vEntity.getDiffEntityMarker().equals("*")){
				return true;
			}
		}
		return false;
	}

	/**
	 * Value entity ids restart at 0 on each call. A value is matched by exact name first, then by
	 * a non-empty label. A label match renames the legacy value to the master name without marking
	 * it. No match marks the value as both different and absent. A name match copies the master
	 * label onto the legacy value.
	 */
	private ArrayList compareValues(Collection legacyValues, Collection masterValues){
		int i=0;
		ArrayList entities = new ArrayList();
		Iterator legacyIter = legacyValues.iterator();
		while (legacyIter.hasNext()) {
			CodingSchemaValue lValue = (CodingSchemaValue) legacyIter.next();
			
			LegacyCodingSchemaEntity entity = new LegacyCodingSchemaEntity();
			entity.setId(""+i);
			i++;
			entity.setName(lValue.getName());
			entity.setLabel(lValue.getLabel());
			entity.setDiffEntityMarker("");
			entity.setNotFoundInMasterSchemaMarker("");
			
			SS3FieldValue mValue = getSS3ValueByName(lValue.getName(), masterValues);
			if(mValue==null){ // master value not found
				// try to find the value by label
				mValue = getSS3ValueByLabel(lValue.getLabel(), masterValues);
				if(mValue!=null){
					// if value found by label update its name in Legacy schema
					lValue.setName(mValue.getName());
				}else{
					entity.setDiffEntityMarker("*");
					entity.setNotFoundInMasterSchemaMarker("*");
				}
			}else{ // master value found
				String mName = mValue.getName();
				String mLabel = mValue.getLabel();
				if(!lValue.getName().equals(mName)){
					entity.setMasterName(mName);
					entity.setDiffEntityMarker("*");
					System.out.println("3. field value "+mValue);
				}
				if(!lValue.getLabel().equals(mLabel)){
					lValue.setLabel(mLabel);
				}
			}
			entities.add(entity);
		}
		return entities;
	}

	private SS3FieldValue getSS3ValueByName(String name, Collection masterValues){
		Iterator iter = masterValues.iterator();
		while (iter.hasNext()) {
			SS3FieldValue value = (SS3FieldValue) iter.next();
			if(name.equals(value.getName())){
				return value;
			}
		}
		return null;
	}

	private SS3FieldValue getSS3ValueByLabel(String label, Collection masterValues){
		Iterator iter = masterValues.iterator();
		while (iter.hasNext()) {
			SS3FieldValue value = (SS3FieldValue) iter.next();
			// An empty label never matches, so unlabeled values cannot be paired by label.
			if(!"".equals(label) && label.equals(value.getLabel())){
				return value;
			}
		}
		return null;
	}

	/**
	 * Matching ignores case, and the first field in iteration order wins.
	 */
	private SS3Field getSS3FieldByName(String name, Collection fields) {
		Iterator iterator = fields.iterator();
		while ( iterator.hasNext() ) {
			SS3Field field = (SS3Field) iterator.next();
			if ( field.getName().equalsIgnoreCase(name) ) {
				return field;
			}
		}
		return null;
	}

	private SS3FieldValue getSS3FieldValueByName(String name, Collection fieldValues) {
		Iterator iterator = fieldValues.iterator();
		while ( iterator.hasNext() ) {
			SS3FieldValue fieldValue = (SS3FieldValue) iterator.next();
			if ( fieldValue.getName().equalsIgnoreCase(name) ) {
				return fieldValue;
			}
		}
		return null;
	}

	/**
	 * A TreeSet of CollationKeys orders names by the default-locale collator. Names that collate
	 * as equal collapse into one key, so only one of those fields appears. It is the first
	 * case-insensitive match found by getSS3FieldByName.
	 */
	public ArrayList sortByFiedName(Collection fields) {
		ArrayList list = new ArrayList();
		Collator     c = Collator.getInstance();
		Set           set = new TreeSet();
		Iterator cIterator = fields.iterator();
		while ( cIterator.hasNext() ) {
			SS3Field field = (SS3Field) cIterator.next();
			set.add( c.getCollationKey(field.getName()) );
		}
		for ( Iterator iterator = set.iterator(); iterator.hasNext(); ) {
			CollationKey key = (CollationKey) iterator.next();
			String fieldName = key.getSourceString();
			SS3Field cfield = getSS3FieldByName(fieldName, fields);
			list.add(cfield);
		}
		return list;
	}

	/**
	 * Works the same way for values: names that collate as equal give a single entry, resolved
	 * case-insensitively to the first match.
	 */
	public ArrayList sortByValueName(Collection values) {
		ArrayList list = new ArrayList();
		Collator     c = Collator.getInstance();
		Set           set = new TreeSet();
		Iterator cIterator = values.iterator();
		while ( cIterator.hasNext() ) {
			SS3FieldValue value = (SS3FieldValue) cIterator.next();
			set.add( c.getCollationKey(value.getName()) );
		}
		for ( Iterator iterator = set.iterator(); iterator.hasNext(); ) {
			CollationKey key = (CollationKey) iterator.next();
			String valueName = key.getSourceString();
			SS3FieldValue cValue = getSS3FieldValueByName(valueName, values);
			list.add(cValue);
		}
		return list;
	}

}
