package edu.bu.signstream.ui.panels.search;

import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowItem;
import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.common.util.vo.ss3.db.SS3StatementField;
import edu.bu.signstream.common.util.vo.ss3.db.SS3TemporalPartition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class SearchEngine 
{
    private SearchTreeNode rootSearchTreeNode;
    private SS3Database database;
    private ArrayList<SS3GlossWindowItem> fullItemList;
    // We have a map of <entityIDs, ss3glosswindowItems>
    private HashMap<String, SS3GlossWindowItem> itemIDMap;
    
    public SearchEngine ( SS3Database database )
    {
        this.rootSearchTreeNode = null;
        this.database = null;
        this.itemIDMap = null;
        this.database = database;
        
        // With a null database the list and map stay null, and any search would then fail on them.
        if ( database != null )
        {
            this.fullItemList = new ArrayList<>();
            this.itemIDMap = new HashMap<>();
            
            // fullItemList holds every item in partition, tier and item order; complements and
            // result ordering elsewhere are taken from it.
            ArrayList<SS3TemporalPartition> temporalPartitions = database.getSS3GlossWindow().getTemporalPartitions();
            
            // Iterate through the temporal partitions of this database.
            for( SS3TemporalPartition temporalPartition : temporalPartitions )
            {
                ArrayList<SS3GlossWindowSegment> segmentTiers = temporalPartition.getTemporalPartitionSegments();

                // Iterate through each segment tier within a temporal partition.
                for( SS3GlossWindowSegment segmentTier : segmentTiers )
                {
                    //Iterate through each item (item) within a segment tier.
                    ArrayList<SS3GlossWindowItem> items = segmentTier.getSS3GlossWindowItems();                
                    this.fullItemList.addAll(items);
                    
                    for( SS3GlossWindowItem item : items )
                    {
                        // Items are keyed by their event id; a later item with the same id
                        // replaces the earlier one in the map, while fullItemList keeps both.
                        this.itemIDMap.put( item.getEvent().getID(), item );
                    }
                }
            }
        }
    }
    
    /***
     * Takes the root search tree node of the searchTree to search and starts 
     * searching down it.
     * 
     * @param rootSearchTreeNode - Root search tree node of the searchTree to search
     * @return An ArrayList<SS3GlossWindowItem> of the matching glossWindowItems contained in the tree
     * 
     * Example: search(root);
     */
    public ArrayList<SS3GlossWindowItem> search( SearchTreeNode rootSearchTreeNode )
    {
        this.rootSearchTreeNode = rootSearchTreeNode;
        return this.searchRecursively(rootSearchTreeNode);
    }
    
 /***
  * A tree search is used for searching. Therefore, this method searches the 
  * given searchTreeNode node and all of that node's children recursively.
  * 
  * Precondition: The node passed in must be a groupNode.
  * 
  * @param searchTreeNode - The groupNode of the search tree that is to be iterated and search.
  * @return An ArrayList<SS3GlossWindowItem> of the matching glossWindowItems contained in the searchTree
  * 
  * Example: searchRecursively( node );
  */
    private ArrayList<SS3GlossWindowItem> searchRecursively( SearchTreeNode searchTreeNode )
    {
        SearchTreeNode firstChildNode, secondChildNode;
        ArrayList<SS3GlossWindowItem> items = new ArrayList<>();
        firstChildNode = null;
        secondChildNode = null;
        
        // Will be used for binary operators search items with search items.
        if (searchTreeNode.getChildCount() == 2)
        {
            firstChildNode = (SearchTreeNode) searchTreeNode.getFirstChild();
            secondChildNode = (SearchTreeNode) searchTreeNode.getLastChild();
        }
        
        SearchOperator searchOperator = searchTreeNode.getSearchOperator();
        
        // Decide how to treat this groupNode based on its operator.
        switch( searchOperator )
        {
            case AND:
                items = this.searchAnd(searchTreeNode);
                break;
            case OR:
                items = this.searchOr(searchTreeNode);
                break;
            case WITH:
            case BEFORE:
            case AFTER:
                items = this.searchBinaryGroup(searchOperator, firstChildNode, secondChildNode);
                break;
        }

        // Handle node negation
        if ( searchTreeNode.isNegateGroup() )
        {
            // Return everything except the items found
            ArrayList<SS3GlossWindowItem> allOtherItems = new ArrayList<>(this.fullItemList);
            // removeAll uses equals, so every copy of a matched item is removed from the
            // complement; with no matches the whole item list comes back.
            allOtherItems.removeAll(items);
            
            return allOtherItems;
        }
        else
        {
            // Don't do anything
            return items;
        }  
    }

    /***
     * This method handles search rules.
     * @param data
     * @return 
     */
    private ArrayList<SS3GlossWindowItem> searchRule( SearchExpressionData data )
    {
        ArrayList<SS3GlossWindowItem> results = new ArrayList<>();
        ArrayList<SS3GlossWindowItem> allOtherItems  = new ArrayList<>(this.fullItemList);
        ArrayList<SS3GlossWindowItem> allOtherItems2 = new ArrayList<>(this.fullItemList);
        ArrayList<SS3GlossWindowItem> allOtherItems3 = new ArrayList<>(this.fullItemList);
        
        boolean validData           = data.isValidData(); 
        boolean negateField         = data.isNegateField();
        boolean negateFieldAndValue = data.isNegateFieldAndValue();
        boolean negateParticipant   = data.isNegateParticipant();
        boolean negateRule          = data.isNegateRule();
        boolean negateValue         = data.isNegateValue();
        boolean exactWord           = data.isExactWord();
        boolean matchCase           = data.isMatchCase();
        boolean anyParticipant      = data.isAnyParticipant();
        String participantName      = data.getParticipantName();
        boolean anyField            = data.isAnyField();
        String fieldID              = data.getFieldID();
        String fieldName            = data.getFieldName();
        boolean anyValue            = data.isAnyValue();
        String valueName            = data.getValueName();
        String valueText            = data.getValueText().trim();
        
        // Make sure that the rule as provided to the search engine is valid.
        if( !validData )
        {
            return results;
        }

        // Grab all the temporalPartitions of the database
        ArrayList<SS3TemporalPartition> temporalPartitions = this.database.getSS3GlossWindow().getTemporalPartitions();

        // Iterate through the temporal partitions of this database.
        for( SS3TemporalPartition temporalPartition : temporalPartitions )
        {
            ArrayList<SS3GlossWindowSegment> segmentTiers = temporalPartition.getTemporalPartitionSegments();

            // Iterate through each segment tier within a temporal partition.
            for( SS3GlossWindowSegment segmentTier : segmentTiers )
            {
                // A tier passes when no participant is named, any participant is allowed, or the
                // label matches; with participant negation the tiers of the named participant are
                // excluded instead.
                if( (participantName == null) || 
                    anyParticipant || (participantName.equals(segmentTier.getParticipantLabel()) != negateParticipant)
                  )
                {
                    // A copy is taken so that removeAll during field negation does not change the
                    // tier's own list; searchBinaryGroup takes copies in the same way.
                    ArrayList<SS3StatementField> fields = new ArrayList<>(segmentTier.getStatementFields());
                    ArrayList<SS3StatementField> filteredFields = new ArrayList<>();
                    
                    if( !fields.isEmpty() )
                    {
                        // Filter out the fields that do not match the specific
                        // field we want, else fields gets every SS3StatementField object.
                        if( "any gloss".equals(fieldName) )
                        {
                            // Check for:
                            // domGloss -> 10000; ndomGloss -> 10001
                            filteredFields.add( segmentTier.getSS3StatementField( "10000" ) );
                            filteredFields.add( segmentTier.getSS3StatementField( "10001" ) );
                        }
                        else if( "dom gloss".equals(fieldName)  )
                        {
                            filteredFields.add( segmentTier.getSS3StatementField( "10000" ) );
                        }
                        else if( "ndom gloss".equals(fieldName)  )
                        {
                            filteredFields.add( segmentTier.getSS3StatementField( "10001" ) );
                        }
                        else if( "any ges".equals(fieldName) )
                        {
                            // Check for:
                            // domGes -> 27001; ndomGes -> 27002
                            filteredFields.add( segmentTier.getSS3StatementField( "27001" ) );
                            filteredFields.add( segmentTier.getSS3StatementField( "27002" ) );
                        }
                        else if( "dom ges".equals(fieldName)  )
                        {
                            filteredFields.add( segmentTier.getSS3StatementField( "27001" ) );
                        }
                        else if( "ndom ges".equals(fieldName) )
                        {
                            filteredFields.add( segmentTier.getSS3StatementField( "27002" ) );
                        }
                        else if( fieldID != null )
                        {
                            // Check for another field.
                            for( SS3StatementField field : fields )
                            {
                                if( field.getId().equals( fieldID ) )
                                {
                                    filteredFields.add(field);
                                }
                            }
                        }
                        else
                        {
                            // Get all fields. Closure on all statement fields.
                            filteredFields = fields;
                        }
                    }
                    
                    // See if the rule has a field negation set and that
                    // a field has been specified to negate.
                    if( (fieldID != null) && (negateField) )
                    {
                        fields.removeAll(filteredFields);
                        filteredFields = fields; // Switch sets we are looping through
                    }
                    
                    // In the case where we have multiple SS3StatementFields sought.
                    boolean matchFound = negateValue;
                    
                    // At this point filteredFields should have all 
                    // SS3StatementFields that match searching rule.
                    for (SS3StatementField field : filteredFields)
                    {
                        SS3Field dbField = this.database.getSS3CodingScheme().getField( field.getId() );
                        matchFound = negateValue;
                        ArrayList<SS3Entity> entities = field.getSS3Entities();

                        // Cut down on searching entity list if there
                        // are no entities under the statement field in this segment
                        if( entities.isEmpty() ) 
                        {
                            // An empty field forces no match and goes straight to the next field,
                            // so it adds no parent items.
                            matchFound = false; 
                            continue; 
                        }
                        
                        for(SS3Entity entity : entities)
                        {
                            // In the case where we have multiple SS3Items sought.
                            matchFound = negateValue; 

                            ArrayList<SS3Item> entityItems = entity.getItems();

                            for (SS3Item entityItem : entityItems)
                            {
                                // Skip text-only items.
                                if (entityItem.isTextOnly())
                                {
                                    continue;
                                }

                                // Main comparison
                                if ( anyValue )
                                {
                                    matchFound = !negateValue;
                                }
                                else
                                {
                                    String itemText = entityItem.getText().trim();
                                    // Without anyValue, valueText is trimmed above, so a rule
                                    // whose text is only whitespace behaves like one with no text
                                    // and falls back to the value name.
                                    if (entity.getUniqueNumber() != null)
                                    {
                                        // The entity's unique number is appended as "-n", so with
                                        // exact matching a rule text must include it. Example:
                                        // text "BOOK" with number 2 becomes "BOOK-2".
                                        itemText += "-" + entity.getUniqueNumber();
                                    }

                                    // Text comparison is used whenever free text is given or the
                                    // field is not of type "NMN"; otherwise the value name is
                                    // resolved to a value id and compared with the item id.
                                    if( ( !(valueText == null) && !valueText.isEmpty() ) || 
                                          (dbField.getType().equals("NMN") == false))
                                    {
                                        String ruleText = null;

                                        // Determine what text to use.
                                        if(valueText != null && !valueText.isEmpty())
                                        {
                                            ruleText = valueText;
                                        }
                                        else
                                        {
                                            // Use the value name to match the itemText's text.
                                            ruleText = valueName;
                                            // With no free text, the value name must match the
                                            // whole item text; this overwrites the rule's
                                            // exactWord setting for every later item in this
                                            // search call.
                                            exactWord = true;
                                        }

                                        if(matchCase == false)
                                        {
                                            ruleText = ruleText.toLowerCase();
                                            itemText = itemText.toLowerCase();
                                        }

                                        if(exactWord) // Match words exactly.
                                        {
                                            if(itemText.equals(ruleText) )
                                            {
                                                matchFound = !negateValue; // Set TRUE or FALSE based on negation.
                                            }
                                        }
                                        else // Contains logic here.
                                        {
                                            if(itemText.contains(ruleText))
                                            {
                                                matchFound = !negateValue; // Set TRUE or FALSE based on negation.
                                            }
                                        }
                                    }
                                    else
                                    {
                                        String valueID = null;

                                        // We need to find the id of the value object with said value name.
                                        for(SS3FieldValue value : dbField.getValuesAsList())
                                        {
                                            if(value.getName().equals(valueName))
                                            {
                                                valueID = value.getId();
                                                break;
                                            }
                                        }

                                        if((valueID != null) && (valueID.equals(entityItem.getId())) )
                                        {
                                            // It matches
                                            matchFound = !negateValue; // Set TRUE or FALSE based on negation.
                                        }
                                    }
                                }
                            } // end for SS3Items of entity loop

                            // Every parent entity of a matching entity stands for one gloss window
                            // item; ids missing from itemIDMap give null and are skipped below.
                            ArrayList<String> parentEntityIDs = entity.getParentEntityIDs();
                            ArrayList<SS3GlossWindowItem> items = new ArrayList<>();

                            for (String parentEntityID : parentEntityIDs)
                            {
                                SS3GlossWindowItem item = this.itemIDMap.get(parentEntityID);
                                items.add(item);
                            }

                            for( SS3GlossWindowItem item : items )
                            {
                                // Add based on the result.
                                if (matchFound && !negateFieldAndValue)
                                {
                                    // Add to active lists
                                    if( item != null && !results.contains( item ) )
                                    {
                                        results.add(item);
                                    }
                                }
                                else if (!matchFound && negateFieldAndValue)
                                {
                                    if( item != null && !results.contains( item ) )
                                    {
                                        results.add(item);
                                    }
                                }
                            }
                        } // end for SS3Entities of SS3StatementField loop
                    } // end for SS3StatementFields loop
                } // end if participant check
            } // end for SS3GlossWindowSegments (Participants) loop
        } // end for SS3TemporalPartition loop        
        
        // Return results specified by rule.
        // This section handles rule negation. If the rule is NOT true -> add to unselected
        if( negateRule )
        {
            // Rule negation returns every item the rule did not select, again in fullItemList
            // order.
            allOtherItems.removeAll(results);
            return allOtherItems;
        }
        else // If TRUE -> add to results list.
        {
            // Same two-step subtraction as the binary search: the result keeps the order of
            // fullItemList rather than the order items were found in, and anything not in
            // fullItemList is dropped.
            allOtherItems2.removeAll(results);
            allOtherItems3.removeAll(allOtherItems2);
            return allOtherItems3;
        }
    }

    /***
     * This method handles AND boolean operators.
     */
    private ArrayList<SS3GlossWindowItem> searchAnd( SearchTreeNode node )
    {
        // Rule search items
        ArrayList<ArrayList<SS3GlossWindowItem>> lists = new ArrayList<>();
        
        // Gets the groupNode's children and searches through them
        ArrayList<SearchTreeNode> childrenNodes = node.getChildrenAsList();
        
        for( SearchTreeNode child : childrenNodes )
        {
            if( child.isRuleNode() )
            {
                SearchExpressionData data = child.getData();        
                lists.add( searchRule(data) );  
            }
            else if( child.isGroupNode() )
            {
                lists.add( searchRecursively(child) );
            }
        }
        
        // Children that are neither rule nor group nodes add no list and so do not narrow the
        // intersection.
        return this.intersection(lists);
    }
    
    /***
     * This method handles OR boolean operators
     */
    private ArrayList<SS3GlossWindowItem> searchOr( SearchTreeNode node )
    {
        // Rule search items
        ArrayList<ArrayList<SS3GlossWindowItem>> lists = new ArrayList<>();
        
        // Gets the groupNode's children and searches through them
        ArrayList<SearchTreeNode> childrenNodes = node.getChildrenAsList();
        
        for( SearchTreeNode child : childrenNodes )
        {
            if( child.isRuleNode() )
            {
                SearchExpressionData data = child.getData();        
                lists.add( searchRule(data) );    
            }
            else if( child.isGroupNode() )
            {
                lists.add( searchRecursively(child) );
            }
        }
        
        return this.union(lists);
    }
    
    /***
     * Handles groupNodes with a binary operator like "with", "after", and "before".
     * 
     * Precondition:
     * 1. The groupNode must be either sole "with", "after", "before" groupNodes.
     * 2. The children of the given groupNode must be rules not other groupNodes.
     */
    private ArrayList<SS3GlossWindowItem> searchBinaryGroup( 
            SearchOperator operator, SearchTreeNode node1, SearchTreeNode node2 )
    {
        /**
        * Assumption here is node1 corresponds to LHS and node2 to RHS of the groupNode.
        */     
        ArrayList<SS3GlossWindowItem> results = new ArrayList<>();
        ArrayList<SS3GlossWindowItem> allOtherItems2 = new ArrayList<>(this.fullItemList);
        ArrayList<SS3GlossWindowItem> allOtherItems3 = new ArrayList<>(this.fullItemList);
        
        SearchExpressionData data = node1.getData();
        
        boolean validData           = data.isValidData(); 
        boolean negateField         = data.isNegateField();
        boolean negateParticipant   = data.isNegateParticipant();
        boolean negateValue         = data.isNegateValue();
        boolean exactWord           = data.isExactWord();
        boolean matchCase           = data.isMatchCase();
        boolean anyParticipant      = data.isAnyParticipant();
        String participantName      = data.getParticipantName();
        boolean anyField            = data.isAnyField();
        String fieldID              = data.getFieldID();
        String fieldName            = data.getFieldName();
        boolean anyValue            = data.isAnyValue();
        String valueName            = data.getValueName();
        String valueText            = data.getValueText();
        String frameSearchBy        = data.getFrameSearchBy();
        
        SS3Entity matchingEntity = null;
        boolean comparisonSuccess = false; 
        
        // Make sure that the rule as provided to the search engine is valid.
        if( !validData )
        {
            return results;
        }

        // Grab all the temporalPartitions of the database
        ArrayList<SS3TemporalPartition> temporalPartitions = this.database.getSS3GlossWindow().getTemporalPartitions();

        // Iterate through the temporal partitions of this database.
        for( SS3TemporalPartition temporalPartition : temporalPartitions )
        {
            ArrayList<SS3GlossWindowSegment> segmentTiers = temporalPartition.getTemporalPartitionSegments();

            // Iterate through each segment tier within a temporal partition.
            for( SS3GlossWindowSegment segmentTier : segmentTiers )
            {
                if( (participantName == null) || 
                    anyParticipant || (participantName.equals(segmentTier.getParticipantLabel()) != negateParticipant)
                  )
                {
                    comparisonSuccess = false; 
                    matchingEntity = null;
                    ArrayList<SS3StatementField> fields = new ArrayList<>(segmentTier.getStatementFields());
                    ArrayList<SS3StatementField> filteredFields = new ArrayList<>();
                    
                    // HA HA HA. Yes -- these are the same checks as above.
                    if( "any gloss".equals(fieldName) )
                    {
                        // Check for:
                        // domGloss -> 10000; ndomGloss -> 10001
                        filteredFields.add( segmentTier.getSS3StatementField( "10000" ) );
                        filteredFields.add( segmentTier.getSS3StatementField( "10001" ) );
                    }
                    else if( "dom gloss".equals(fieldName)  )
                    {
                        filteredFields.add( segmentTier.getSS3StatementField( "10000" ) );
                    }
                    else if( "ndom gloss".equals(fieldName)  )
                    {
                        filteredFields.add( segmentTier.getSS3StatementField( "10001" ) );
                    }
                    else if( "any ges".equals(fieldName) )
                    {
                        // Check for:
                        // domGes -> 27001; ndomGes -> 27002
                        filteredFields.add( segmentTier.getSS3StatementField( "27001" ) );
                        filteredFields.add( segmentTier.getSS3StatementField( "27002" ) );
                    }
                    else if( "dom ges".equals(fieldName)  )
                    {
                        filteredFields.add( segmentTier.getSS3StatementField( "27001" ) );
                    }
                    else if( "ndom ges".equals(fieldName) )
                    {
                        filteredFields.add( segmentTier.getSS3StatementField( "27002" ) );
                    }
                    else if( fieldID != null )
                    {
                        // Check for another field.
                        for( SS3StatementField field : fields )
                        {
                            if( field.getId().equals( fieldID ) )
                            {
                                filteredFields.add(field);
                            }
                        }
                    }
                    else
                    {
                        // Get all fields. Closure on all statement fields.
                        filteredFields = fields;
                    }

                    // See if the rule has a field negation set and that a
                    // field has been specified to negate.
                    if( (fieldID != null) && (negateField) )
                    {
                        fields.removeAll(filteredFields);
                        filteredFields = fields; // Switch sets we are looping through
                    }

                    // In the case where we have multiple SS3StatementFields sought.
                    boolean matchFound = negateValue;
                    
                    // At this point filteredFields should have all 
                    // SS3StatementFields that match searching rule.
                    for (SS3StatementField field : filteredFields)
                    {
                        SS3Field dbField = this.database.getSS3CodingScheme().getField( field.getId() );
                        ArrayList<SS3Entity> entities = field.getSS3Entities();

                        // Cut down on searching entity list if there
                        // are no entities under the statement field in this segment
                        if ( entities.isEmpty() ) 
                        {
                            matchFound = false; continue; 
                        }

                        SEARCH:for (SS3Entity entity : entities)
                        {
                            matchFound = negateValue;
                            double itemStartTime = entity.getStartTime();
                            double itemEndTime   = entity.getEndTime();
                            ArrayList<SS3Item> entityItems = entity.getItems();

                            for(SS3Item entityItem : entityItems)
                            {
                                if(entityItem.isTextOnly())
                                {
                                    continue;
                                }

                                if(anyValue)
                                {
                                    // This takes its value from negateValue, as the matching
                                    // rule in searchRule does for the same case.
                                    matchFound = !negateValue;
                                }
                                else
                                {
                                    String itemText = entityItem.getText();
                                    if (entity.getUniqueNumber() != null)
                                    {
                                        itemText += "-" + entity.getUniqueNumber();
                                    }

                                    // Lookup by value id is used only for fields of type "NMN"
                                    // when the rule gives no free text; every other case compares
                                    // text.
                                    if( ( (valueText == null) || valueText.isEmpty() ) && 
                                          (dbField.getType().equals("NMN")) )
                                    {
                                        String valueID = null;

                                        // We need to find the id of the value object with said value name.
                                        for(SS3FieldValue value : dbField.getValuesAsList())
                                        {
                                            if(value.getName().equals(valueName))
                                            {
                                                valueID = value.getId();
                                                break;
                                            }
                                        }

                                        // valueID stays null when no value of the field has the
                                        // rule's value name, and then nothing matches, as in
                                        // the matching step in searchRule.
                                        if( (valueID != null) && valueID.equals( entityItem.getId() ) )
                                        {
                                            // It matches
                                            matchFound = !negateValue; // Set TRUE or FALSE based on negation.
                                        }
                                    }
                                    else
                                    {
                                        String ruleText = null;

                                        // Determine what text to use.
                                        if( (valueText != null) && !valueText.isEmpty())
                                        {
                                            ruleText = valueText;
                                        }
                                        else
                                        {
                                            ruleText = valueName;
                                            exactWord = true;
                                        }

                                        if(matchCase == false)
                                        {
                                            ruleText = ruleText.toLowerCase();
                                            itemText = itemText.toLowerCase();
                                        }

                                        if(exactWord) // Match words exactly.
                                        {
                                            if(itemText.equals(ruleText))
                                            {
                                                matchFound = !negateValue; // Set TRUE or FALSE based on negation.
                                            }
                                        }
                                        else // Contains logic here.
                                        {
                                            if(itemText.contains(ruleText))
                                            {
                                                matchFound = !negateValue; // Set TRUE or FALSE based on negation.
                                            }
                                        }
                                    }
                                }

                                // Reset before each LHS item so a success only counts for the item
                                // pair that produced it; the labelled breaks then stop all loops
                                // of this segment tier on the first timed match.
                                comparisonSuccess = false;

                                if( matchFound )
                                {
                                    data = node2.getData();

                                    boolean validData2           = data.isValidData(); 
                                    boolean negateField2         = data.isNegateField();
                                    boolean anyField2            = data.isAnyField();
                                    boolean negateValue2         = data.isNegateValue();
                                    boolean anyValue2            = data.isAnyValue();
                                    boolean exactWord2           = data.isExactWord();
                                    boolean matchCase2           = data.isMatchCase();
                                    String fieldID2              = data.getFieldID();
                                    String fieldName2            = data.getFieldName();                             
                                    String valueName2            = data.getValueName();
                                    String valueText2            = data.getValueText();
                                    String frameSearchBy2        = data.getFrameSearchBy();

                                    // Make sure that the rule as provided to the search engine is valid.
                                    if( !validData2 )
                                    {
                                        // An invalid RHS rule ends the whole binary search at once
                                        // and returns only what has been collected so far, without
                                        // the fullItemList reordering done at the end.
                                        return results;
                                    }

                                    ArrayList<SS3StatementField> fields2 = new ArrayList<>(segmentTier.getStatementFields());
                                    ArrayList<SS3StatementField> filteredFields2 = new ArrayList<>();
                    
                                    // HA HA HA. Yes -- these are the same checks as above.
                                    if( "any gloss".equals(fieldName2) )
                                    {
                                        // Check for:
                                        // domGloss -> 10000; ndomGloss -> 10001
                                        filteredFields2.add( segmentTier.getSS3StatementField( "10000" ) );
                                        filteredFields2.add( segmentTier.getSS3StatementField( "10001" ) );
                                    }
                                    else if( "dom gloss".equals(fieldName2)  )
                                    {
                                        filteredFields2.add( segmentTier.getSS3StatementField( "10000" ) );
                                    }
                                    else if( "ndom gloss".equals(fieldName2)  )
                                    {
                                        filteredFields2.add( segmentTier.getSS3StatementField( "10001" ) );
                                    }
                                    else if( "any ges".equals(fieldName2) )
                                    {
                                        // Check for:
                                        // domGes -> 27001; ndomGes -> 27002
                                        filteredFields2.add( segmentTier.getSS3StatementField( "27001" ) );
                                        filteredFields2.add( segmentTier.getSS3StatementField( "27002" ) );
                                    }
                                    else if( "dom ges".equals(fieldName2)  )
                                    {
                                        filteredFields2.add( segmentTier.getSS3StatementField( "27001" ) );
                                    }
                                    else if( "ndom ges".equals(fieldName2) )
                                    {
                                        filteredFields2.add( segmentTier.getSS3StatementField( "27002" ) );
                                    }
                                    else if( fieldID2 != null )
                                    {
                                        // Check for another field.
                                        for( SS3StatementField field2 : fields2 )
                                        {
                                            if( field2.getId().equals( fieldID2 ) )
                                            {
                                                filteredFields2.add(field2);
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // Get all fields. Closure on all statement fields.
                                        filteredFields2 = fields2;
                                    }

                                    // See if the rule has a field negation set and that a
                                    // field has been specified to negate.
                                    if( (fieldID2 != null) && (negateField2) )
                                    {
                                        fields2.removeAll(filteredFields2);
                                        // Switch sets we are looping through
                                        filteredFields2 = fields2;
                                    }

                                    // In the case where we have multiple SS3StatementFields sought.
                                    boolean matchFound2 = negateValue2;

                                    // At this point filteredFields should have all 
                                    // SS3StatementFields that match searching rule.
                                    for (SS3StatementField field2 : filteredFields2)
                                    {

                                        ArrayList<SS3Entity> entities2 = field2.getSS3Entities();

                                        // Cut down on searching entity list if there
                                        // are no entities under the statement field in this segment
                                        if ( entities2.isEmpty() ) 
                                        {
                                            matchFound2 = false; continue; 
                                        }

                                        for (SS3Entity entity2 : entities2)
                                        {
                                            double itemStartTime2 = entity2.getStartTime();
                                            double itemEndTime2   = entity2.getEndTime();
                                            ArrayList<SS3Item> entityItems2 = entity2.getItems();

                                            for(SS3Item entityItem2 : entityItems2)
                                            {
                                                if(anyValue2)
                                                {
                                                    matchFound2 = !negateValue2;
                                                }
                                                else
                                                {
                                                    String itemText2 = entityItem2.getText();
                                                    if (entity2.getUniqueNumber() != null)
                                                    {
                                                        itemText2 += "-" + entity2.getUniqueNumber();
                                                    }

                                                    String ruleText2 = null;

                                                    // Determine what text to use.
                                                    if( (valueText2 != null) && !valueText2.isEmpty())
                                                    {
                                                        ruleText2 = valueText2;
                                                    }
                                                    else
                                                    {
                                                        ruleText2 = valueName2;
                                                        exactWord2 = true;
                                                    }

                                                    if(matchCase2 == false)
                                                    {
                                                        ruleText2 = ruleText2.toLowerCase();
                                                        itemText2 = itemText2.toLowerCase();
                                                    }

                                                    if(exactWord2) // Match words exactly.
                                                    {
                                                        if(itemText2.equals(ruleText2))
                                                        {
                                                            matchFound2 = !negateValue2; // Set TRUE or FALSE based on negation.
                                                        }
                                                    }
                                                    else // Contains logic here.
                                                    {
                                                        if(itemText2.contains(ruleText2))
                                                        {
                                                            matchFound2 = !negateValue2; // Set TRUE or FALSE based on negation.
                                                        }
                                                    }
                                                }

                                                // When both sides match, compare their times
                                                // according to the operator.
                                                if ( matchFound && matchFound2 )
                                                {
                                                    // matchingEntity is set on any pair where both sides
                                                    // match, even when the time comparison then fails;
                                                    // the parent items are added below only if
                                                    // comparisonSuccess is true.
                                                    matchingEntity = entity;
                                                    comparisonSuccess = this.binaryOperatorComparator(
                                                            operator, frameSearchBy, itemStartTime, itemEndTime, 
                                                            frameSearchBy2, itemStartTime2, itemEndTime2
                                                        );

                                                    if (comparisonSuccess)
                                                    {
                                                        break SEARCH;
                                                    }
                                                }
                                            }

                                            if( comparisonSuccess )
                                            {
                                                break;
                                            }

                                            // Reset the RHS flag to its negation default so a
                                            // match on one RHS entity does not carry over to the
                                            // next one.
                                            matchFound2 = negateValue2;
                                        } // end for RHS entities   

                                        if( comparisonSuccess )
                                        {
                                            break;
                                        }

                                        matchFound2 = negateValue2;
                                    } // end for RHS fields

                                    if(!comparisonSuccess)
                                    {
                                        comparisonSuccess = false;
                                        continue;
                                    }
                                }

                                if (comparisonSuccess)
                                {
                                    break SEARCH;
                                }
                            } // end for LHS SS3Items             
                        } // end for LHS SS3Entities of SS3StatementField loop

                        if( comparisonSuccess )
                        {
                            break;
                        }
                    } // end for LHS SS3StatementFields loop

                    // No entity of this segment tier was compared.
                    if( matchingEntity == null )
                    {
                        // Skips tiers where no LHS and RHS pair matched on value, since there are
                        // no parent items to look up.
                        continue;
                    }

                    // Get parent entityIDs
                    ArrayList<String> parentEntityIDs = matchingEntity.getParentEntityIDs();
                    ArrayList<SS3GlossWindowItem> items = new ArrayList<>();

                    for (String parentEntityID : parentEntityIDs)
                    {
                        SS3GlossWindowItem item = this.itemIDMap.get(parentEntityID);
                        items.add(item);
                    }

                    // Add to TRUE results -- else do nothing.
                    for(SS3GlossWindowItem item : items)
                    {
                        if ( comparisonSuccess )
                        {
                            // Add to active lists
                            if( !results.contains( item ) )
                            {
                                results.add(item);                                                                            
                            }
                        }                                                                                                        
                    }
                } // end if participant check
            } // end for segment tiers  
        } // end for temporal partitions. 

        // Removing the matches from a copy of every item and then removing that remainder from a
        // second copy leaves the matches in fullItemList order with duplicates and nulls dropped.
        // Example: full [a,b,c], results [c,a] gives remainder [b], so the result is [a,c].
        allOtherItems2.removeAll(results);
        allOtherItems3.removeAll(allOtherItems2);
            
        return allOtherItems3;
    }
    
    /***
     * Gets the common results crossing the SS3GlossWindowItem objects in the ArrayList of lists.
     * @param lists
     * @return
     */
    private ArrayList<SS3GlossWindowItem> intersection( ArrayList<ArrayList<SS3GlossWindowItem>> lists )
    {
        ArrayList<SS3GlossWindowItem> results = new ArrayList<>();
        int listsSize = lists.size();
        
        if(listsSize == 0) // Empty list
        {
            return results; // Nothing in this list
        }
        
        if(listsSize == 1) // If there is just one list.
        {
           results = lists.get(0);
        }
        else // Start from the first list and keep only the common items
        {
            // The first child's list is changed in place by retainAll. That list is always freshly
            // built by a search call, so no shared state is changed.
            results = lists.get(0);
            
            for(int i = 1; i < listsSize; i++)
            {
                ArrayList<SS3GlossWindowItem> list = lists.get(i);
                // retainAll keeps the first list's order and duplicates. Example: [a,b,c] with
                // [c,a] gives [a,c].
                results.retainAll(list);
            }
        }
        
        return results;
    }
    
    /***
     * We need to get the union of the ArrayLists to satisfy the OR operator.
     * A linked set drops duplicates while keeping the insertion order.
     */
    private ArrayList<SS3GlossWindowItem> union( ArrayList<ArrayList<SS3GlossWindowItem>> lists )
    {
        Set<SS3GlossWindowItem> setResults = new LinkedHashSet<>(); 
        ArrayList<SS3GlossWindowItem> results = new ArrayList<>();
        int listsSize = lists.size();
        
        if(listsSize == 0) // Empty list
        {
            return results; // Nothing in this list
        }
        
        if(listsSize == 1) // If there is just one list.
        {
            // A single list is returned as is, without removing duplicates.
            results = lists.get(0);
        }
        else
        {
            for(ArrayList<SS3GlossWindowItem> list : lists)
            {
                // The linked set keeps the first occurrence of each item. Example: [a,b] and [b,c]
                // give [a,b,c].
                setResults.addAll(list);
            }
            
            results = new ArrayList<>(setResults);
        }
        
        return results;
    }
       
    /***
     * This method performs the actual comparison done for "with", "after", and
     * "before" operators. This is done comparing the start and end times of the 
     * items that match the search items of the binary operator.
     * When this method finished calculating it return true or false base on 
     * whether or not the two items match.
     * 
     * Description of usage:
     * ---------------------
     * searchBy1 is LHS; 1) start, 2) end, and 3) any
     * searchBy2 is RHS; 4) start, 5) end, and 6) any
     * startTime1 is that of LHS; start, end, any
     * endTime1 is that of LHS; start, end, any
     * startTime2 is that of RHS; start, end, any
     * endTime2 is that of RHS; start, end, any
     * 
     * Negative times make the comparison fail.
     */
    
    private boolean binaryOperatorComparator(
            SearchOperator operator, 
            String searchBy1, double startTime1, double endTime1, 
            String searchBy2, double startTime2, double endTime2
        )
    {
        // Check to make sure that parameter are proper.
        if( (startTime1 < 0) || (endTime1 < 0) || 
            (startTime1 < 0) || (endTime2 < 0)
          )
        {
            return false;
        }
        
        switch( operator )
        {
            /////////////////////////
            // Case: With operator //
            /////////////////////////
            
            case WITH:
                // If LHS starts after RHS ends there is no overlap.
                if( startTime1 > endTime2 )
                {
                    return false; // Stop here.
                }
                
                if ( searchBy1.equals("ANY") )
                {
                    if( searchBy2.equals("ANY") )
                    {
                        // Just check for set intersection.
                        if( this.isBetweenInclusive(startTime1, startTime2, endTime2) ||
                            this.isBetweenInclusive(startTime2, startTime1, endTime1))
                        {
                            return true;
                        }
                    }
                    else if( searchBy2.equals("START"))
                    {
                        return this.isBetweenInclusive(startTime2, startTime1, endTime1);
                    }
                    else if( searchBy2.equals("END") )
                    {
                        return this.isBetweenInclusive(endTime2, startTime1, endTime1);
                    }
                }
                else if( searchBy1.equals("START") )
                {
                    if(searchBy2.equals("ANY"))
                    {
                        return isBetweenInclusive(startTime1, startTime2, endTime2);
                    }
                    else if(searchBy2.equals("START"))
                    {
                        // Exact double equality: frames must line up exactly, with no tolerance.
                        return startTime1 == startTime2;
                    }
                    else if(searchBy2.equals("END"))
                    {
                        return startTime1 == endTime2;
                    }
                }
                else if( searchBy1.equals("END") )
                {
                    if(searchBy2.equals("ANY"))
                    {
                        return isBetweenInclusive(endTime1, startTime2, endTime2);
                    }
                    else if(searchBy2.equals("START"))
                    {
                        return endTime1 == startTime2;
                    }
                    else if(searchBy2.equals("END"))
                    {
                        return endTime1 == endTime2;
                    }
                }
                break;
            //////////////////////////
            // Case: Before operator //
            //////////////////////////
            
            case BEFORE:
                
                // Every combination of start, end and any on both sides is checked.
                
                if ( searchBy1.equals("ANY") ) 
                {
                    if ( searchBy2.equals("ANY") )
                    {
                        // Just need to make sure that LHS starts before 
                        // RHS ends.
                        if ( startTime1 > endTime2 )
                        {
                            return false;
                        }
                        else
                        {
                            return true;
                        }
                    }
                    else if ( searchBy2.equals("START") )
                    {
                        return (startTime1 < startTime2);
                    }
                    else if ( searchBy2.equals("END") )
                    {
                        return (startTime1 < endTime2);
                    }
                }
                else if ( searchBy1.equals("START") )
                {
                    if ( searchBy2.equals("ANY") )
                    {
                        return (startTime1 < endTime2);
                    }
                    if ( searchBy2.equals("START") )
                    {
                        return (startTime1 < startTime2);
                    }
                    if ( searchBy2.equals("END") )
                    {
                        return (startTime1 < endTime2);
                    }
                }
                else if ( searchBy1.equals("END") )
                {
                    if ( searchBy2.equals("ANY") )
                    {
                        return (endTime1 < endTime2);
                    }
                    if ( searchBy2.equals("START") )
                    {
                        return (endTime1 < startTime2);
                    }
                    if ( searchBy2.equals("END") )
                    {
                        return (endTime1 < endTime2);
                    }
                }
                break;
            ////////////////////////
            // Case: After operator //
            ////////////////////////
            case AFTER:
                // Every combination of start, end and any on both sides is checked.

                if( searchBy1.equals("ANY") )
                {
                    if( searchBy2.equals("ANY") )
                    {
                        // Just need to make sure that RHS starts before 
                        // LHS ends.
                        if( startTime2 > endTime1 )
                        {
                            return false;
                        }
                        else
                        {
                            return true;
                        }
                    }
                    else if ( searchBy2.equals("START") )
                    {
                        if( startTime2 > endTime1 )
                        {
                            return false;
                        }
                        else
                        {
                            return true;
                        }
                    }
                    else if ( searchBy2.equals("END") )
                    {
                        return (endTime1 > endTime2);
                    }
                }
                else if( searchBy1.equals("START") )
                {
                    if ( searchBy2.equals("ANY") )
                    {
                        return (startTime1 > startTime2);
                    }
                    if ( searchBy2.equals("START") )
                    {
                        return (startTime1 > startTime2);
                    }
                    if ( searchBy2.equals("END") )
                    {
                        return (startTime1 > endTime2);
                    }
                }
                else if( searchBy1.equals("END") )
                {
                    if ( searchBy2.equals("ANY") )
                    {
                        if( endTime1 < startTime2 )
                        {
                            return false;
                        }
                        else
                        {
                            return true;
                        }
                    }
                    if ( searchBy2.equals("START") )
                    {
                        if( endTime1 < startTime2 )
                        {
                            return false;
                        }
                        else
                        {
                            return true;
                        }
                    }
                    if ( searchBy2.equals("END") )
                    {
                        return (endTime1 > endTime2);
                    }
                }
                break;
        }
    
        // Reached when a searchBy value is not "ANY", "START" or "END", or when WITH ANY/ANY finds
        // no overlap.
        return false;
    }
    
    /***
     * Check whether a frame is between anotherFrame1 and anotherFrame2. This 
     * is inclusive of end points.
     * @param frameCheck
     * @param frame1
     * @param frame2
     * @return 
     */
    private boolean isBetweenInclusive(double frameCheck, double frame1, double frame2)
    {
        // Assumes frame1 is not greater than frame2; with the bounds reversed nothing lies between
        // them.
        boolean ret = ( (frameCheck >= frame1) && (frameCheck <= frame2) ); 
        return ret;
    }    
}
