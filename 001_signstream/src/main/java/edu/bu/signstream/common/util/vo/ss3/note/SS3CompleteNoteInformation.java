/*
 * Holds one note together with the coding-scheme field, entity ID and item text it belongs to, and
 * gives display getters that return "" in place of null. setFiledID reads the field from the
 * coding scheme of the current segment panel's database and copies its name and type. setValueID
 * looks up its value under that stored field ID, so it only finds a value after setFiledID has
 * run. The getters that read the note need setNote to have been given a non-null note first.
 */
package edu.bu.signstream.common.util.vo.ss3.note;

import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.common.util.vo.ss3.participants.ParticipantsLibrary;
import edu.bu.signstream.common.util.vo.ss3.participants.SS3Participant;
import edu.bu.signstream.grepresentation.reguestsHandler.Manager;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

public class SS3CompleteNoteInformation
{
	private SS3Note note;
	private String fieldID;
	private String fieldName;
	private String fieldType;
	
	private String entityID;
	
	private String itemInitialText;
	
	public SS3CompleteNoteInformation()
	{
	}
	
	/**
	 * The name and type come from the coding scheme and replace any values set earlier through
	 * setFieldName or setFieldType.
	 */
	public void setFiledID(String fieldID)
	{
		SS3CodingScheme dbScheme = 
			SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel().getSS3Database().getSS3CodingScheme();
		
		SS3Field csField = dbScheme.getField(fieldID);
		
		this.fieldID = fieldID;
		this.fieldName = csField.getName();
		this.fieldType = csField.getType();
	}
	
	public void setFieldName(String fieldName)
	{
		this.fieldName = fieldName;
	}
	
	public void setFieldType(String fieldType)
	{
		this.fieldType = fieldType;
	}
	
	public void setNote(SS3Note note)
	{
		this.note = note;
	}
	
	public void setNoteID(String noteID)
	{
		// Does nothing until a note has been set.
		if(note!=null) this.note.setID(noteID);
	}
	
	/**
	 * If the field or the value is not found, itemInitialText keeps whatever it held before.
	 */
	public void setValueID(String valueID)
	{
		SS3CodingScheme cs = 
			SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel().getSS3Database().getSS3CodingScheme();
		
		SS3FieldValue csValue = (cs.getField(fieldID)!=null) ? cs.getField(fieldID).getFieldValue(valueID) : null;
		
		if(csValue!=null)
		{
			this.itemInitialText = csValue.getName();
		}
	}
	
	public void setEntityID(String entityID)
	{
		this.entityID = entityID;
	}
	
	public void setItemInitialText(String itemInitialText)
	{
		this.itemInitialText = itemInitialText;
	}
	
	public String getEntityID()
	{
		return (entityID!=null) ? entityID : "";
	}
	
	public String getItemInitialText()
	{
		return (itemInitialText!=null) ? itemInitialText : "";
	}
	
	/**
	 * Cuts the text to its first 10 characters. For example, a 12-character "ABCDEFGHIJKL" gives
	 * "ABCDEFGHIJ", a 7-character text comes back whole, and null gives "".
	 */
	public String getItemInitialTextShort()
	{
		if(itemInitialText==null) 
		{
			return "";
		}
		
		if(itemInitialText.length()<=10)
		{
			return itemInitialText;
		}
		else
		{
			return itemInitialText.substring(0,10);
		}
	}
	
	/**
	 * Uses the same 10-character cut on the note's subject.
	 */
	public String getNoteSubjectShort()
	{
		String subject = note.getSubject();
		if(subject==null)
		{
			return "";
		}
		
		if(subject.length()<=10)
		{
			return subject;
		}
		else
		{
			return subject.substring(0,10);
		}
	}
	
	public String getFieldNameShort()
	{
		if(fieldName==null)
		{
			return "";
		}
		else if(fieldName.length()<=10)
		{
			return fieldName;
		}
		else
		{
			return fieldName.substring(0,10);
		}
	}
	
	public String getFieldID()
	{
		return (fieldID!=null) ? fieldID : "";
	}
	
	public String getFieldName()
	{
		return (fieldName!=null) ? fieldName : "";
	}
	
	public String getFieldType()
	{
		return (fieldType!=null) ? fieldType : "";
	}
	
	public SS3Note getNote()
	{
		return note;
	}
	
	public String getNoteID()
	{
		return (note.getID()!=null) ? note.getID() : "";
	}
	
	public String getNoteSubject()
	{
		return (note.getSubject()!=null) ? note.getSubject() : "";
	}
	
	public String getNoteInitialText()
	{
		return (note.getBody()!=null) ? note.getBody() : "";
	}
	
	/**
	 * Looks up the note's coder ID in the participants library that the manager has loaded and
	 * returns what that library gives back.
	 */
	public SS3Participant getAuthor()
	{
		String coderID = note.getCoderID();
		
		Manager mng = SS3Singleton.getManager();
		ParticipantsLibrary lib = mng.getLoadedParticipantsLibrary();
		
		SS3Participant part = lib.getParticipant(coderID);
		
		return part;
	}
}
