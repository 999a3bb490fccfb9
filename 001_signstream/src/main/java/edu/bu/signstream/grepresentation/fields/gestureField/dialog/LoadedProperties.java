/*
 * Mutable holder for a set of form values: a text string, eleven boolean flags, four
 * same/different enum choices, four lists of selected handshape and orientation images split by
 * right and left hand, and a GestureTypeEntity. Values are read and written only through getters
 * and setters, with no checks linking one value to another. The lists are created once and owned
 * by this object, and their setters copy elements in rather than swapping the list. reset puts the
 * text, flags, three of the enum choices and the lists back to their starting values in place.
 */
package edu.bu.signstream.grepresentation.fields.gestureField.dialog;

import edu.bu.signstream.grepresentation.fields.gestureField.dialog.handShapes.OrientationImage;
import edu.bu.signstream.grepresentation.fields.gestureField.signTypeField.GestureTypeEntity;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.handshapeTypes.DomNdomHandshapesType;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.handshapeTypes.StartEndHandshapesType;
import edu.bu.signstream.grepresentation.fields.handShapeField.dialogs.HandShapeImage;

import java.util.ArrayList;

/**
 * Package-private, so only types in this package can create or use it; a new instance already
 * holds the values reset produces for every field reset touches.
 */
class LoadedProperties{
    private String gestText                                 = "";   // Text

    //Checkboxes        
    private boolean fingerspelled                       = false;
    /**
     * Like fingerspelled above, every flag starts false and has a plain is/set pair with no rule
     * between flags, so any number of them may be true at once.
     */
    private boolean loan                                = false;
    private boolean number                              = false;
    private boolean lexical                             = false;
    private boolean classifier                      = false;
    private boolean gesture                             = false;
    private boolean nameSign                                = false;
    private boolean twoHanded                               = false;
    private boolean oneFrameGesture     = false;
    private boolean markedNumberOfHands     = false;
    private boolean passiveBaseArm                      = false;

    //Combo boxes
    private DomNdomHandshapesType    sameDIfferentDomNdomHandshapes    = DomNdomHandshapesType.SAME;
    /**
     * The L and R choices and the unsuffixed one are stored separately and all start as SAME; no
     * setter keeps them in step with each other.
     */
    private StartEndHandshapesType  sameDifStartEndHandshapesL        = StartEndHandshapesType.SAME;
    private StartEndHandshapesType  sameDifStartEndHandshapesR        = StartEndHandshapesType.SAME;
    private StartEndHandshapesType  sameDifStartEndHandshapes                 = StartEndHandshapesType.SAME;

    //Hand shapes
    private ArrayList<HandShapeImage> rightHandSelectedHandshapes = new ArrayList<HandShapeImage>();
    /**
     * These lists, and the one above, are never reassigned: setters and reset only change their
     * contents, so a reference from a getter stays tied to this object.
     */
    private ArrayList<HandShapeImage> leftHandSelectedHandshapes  = new ArrayList<HandShapeImage>();
    private ArrayList<OrientationImage> rightHandSelectedOrientations = new ArrayList<OrientationImage>();
    private ArrayList<OrientationImage> leftHandSelectedOrientations  = new ArrayList<OrientationImage>();
    
    //Bean
    private GestureTypeEntity gestureTypeEntity = null;
    
    public DomNdomHandshapesType getSameDIfferentDomNdomHandshapes() {
        return sameDIfferentDomNdomHandshapes;
    }

    public void setSameDIfferentDomNdomHandshapes(DomNdomHandshapesType sameDIfferentDomNdomHandshapes) {
        this.sameDIfferentDomNdomHandshapes = sameDIfferentDomNdomHandshapes;
    }

    public void setSameDifStartEndHandshapes(StartEndHandshapesType sameDifStartEndHandshapes) {
        this.sameDifStartEndHandshapes = sameDifStartEndHandshapes;
    }

    public StartEndHandshapesType getSameDifStartEndHandshapes() {
        return sameDifStartEndHandshapes;
    }

    public StartEndHandshapesType getSameDifStartEndHandshapesL() {
        return sameDifStartEndHandshapesL;
    }

    public void setSameDifStartEndHandshapesL(StartEndHandshapesType sameDifStartEndHandshapesL) {
        this.sameDifStartEndHandshapesL = sameDifStartEndHandshapesL;
    }

    public StartEndHandshapesType getSameDifStartEndHandshapesR() {
        return sameDifStartEndHandshapesR;
    }

    public void setSameDifStartEndHandshapesR(StartEndHandshapesType sameDifStartEndHandshapesR) {
        this.sameDifStartEndHandshapesR = sameDifStartEndHandshapesR;
    }

    public boolean isFingerspelled() {
        return fingerspelled;
    }

    public void setFingerspelled(boolean fingerspelled) {
        this.fingerspelled = fingerspelled;
    }

    public boolean isLoan() {
        return loan;
    }

    public void setLoan(boolean loan) {
        this.loan = loan;
    }

    public boolean isNumber() {
        return number;
    }

    public void setNumber(boolean number) {
        this.number = number;
    }

    public boolean isLexical() {
        return lexical;
    }

    public void setLexical(boolean lexical) {
        this.lexical = lexical;
    }

    public boolean isClassifier() {
        return classifier;
    }

    public void setClassifier(boolean classifier) {
        this.classifier = classifier;
    }

    public boolean isGesture() {
        return gesture;
    }

    public void setGesture(boolean gesture) {
        this.gesture = gesture;
    }

    public boolean isNameSign() {
        return nameSign;
    }

    public void setNameSign(boolean nameSign) {
        this.nameSign = nameSign;
    }

    public boolean isTwoHanded() {
        return twoHanded;
    }

    public void setTwoHanded(boolean twoHanded) {
        this.twoHanded = twoHanded;
    }

    public boolean isOneFrameGesture() {
        return oneFrameGesture;
    }

    public void setOneFrameGesture(boolean oneFrameGesture) {
        this.oneFrameGesture = oneFrameGesture;
    }

    public boolean isMarkedNumberOfHands() {
        return markedNumberOfHands;
    }

    public void setMarkedNumberOfHands(boolean markedNumberOfHands) {
        this.markedNumberOfHands = markedNumberOfHands;
    }

    public boolean isPassiveBaseArm() {
        return passiveBaseArm;
    }

    public void setPassiveBaseArm(boolean passiveBaseArm) {
        this.passiveBaseArm = passiveBaseArm;
    }

    /**
     * Returns the live list, not a copy, so a caller that adds or removes elements changes this
     * object's selection directly.
     */
    public ArrayList<HandShapeImage> getRightHandSelectedHandshapes() {
        return rightHandSelectedHandshapes;
    }

    /**
     * Clears first, then copies the argument's elements in. Passing null throws
     * NullPointerException after the clear, leaving the list empty. Passing this object's own list
     * also leaves it empty, since its elements are gone before addAll reads them.
     */
    public void setRightHandSelectedHandshapes(ArrayList<HandShapeImage> rightHandSelectedHandshapes) {
        this.rightHandSelectedHandshapes.clear();
        this.rightHandSelectedHandshapes.addAll(rightHandSelectedHandshapes);
    }

    public ArrayList<HandShapeImage> getLeftHandSelectedHandshapes() {
        return leftHandSelectedHandshapes;
    }

    /**
     * Same clear-then-copy rule as the right-hand setter, including the empty result for null or
     * for this object's own list.
     */
    public void setLeftHandSelectedHandshapes(ArrayList<HandShapeImage> leftHandSelectedHandshapes) {
        this.leftHandSelectedHandshapes.clear();
        this.leftHandSelectedHandshapes.addAll(leftHandSelectedHandshapes);
    }

    /**
     * Live list, as with the handshape getters.
     */
    public ArrayList<OrientationImage> getRightHandSelectedOrientations() {
        return rightHandSelectedOrientations;
    }

    /**
     * Same clear-then-copy rule as the handshape setters.
     */
    public void setRightHandSelectedOrientations(ArrayList<OrientationImage> rightHandSelectedOrientations) {
        this.rightHandSelectedOrientations.clear();
        this.rightHandSelectedOrientations.addAll(rightHandSelectedOrientations);
    }

    public ArrayList<OrientationImage> getLeftHandSelectedOrientations() {
        return leftHandSelectedOrientations;
    }

    /**
     * Same clear-then-copy rule as the other list setters.
     */
    public void setLeftHandSelectedOrientations(ArrayList<OrientationImage> leftHandSelectedOrientations) {
        this.leftHandSelectedOrientations.clear();
        this.leftHandSelectedOrientations.addAll(leftHandSelectedOrientations);
    }

    public String getGestText() {
        return gestText;
    }

    /**
     * Stores the reference as given; null is accepted and getGestText then returns null, unlike
     * the empty string set at construction and by reset.
     */
    public void setGestText(String gloss) {
        this.gestText = gloss;
    }

    public GestureTypeEntity getGestureTypeEntity() {
        return gestureTypeEntity;
    }

    /**
     * Stored as given with no check; the field starts null.
     */
    public void setGestureTypeEntity(GestureTypeEntity gestureTypeEntity) {
        this.gestureTypeEntity = gestureTypeEntity;
    }
    
    /**
     * Restores starting values in place: text to empty, every flag to false, the dom/non-dom
     * choice and the L and R start/end choices to SAME, and all four lists emptied.
     */
    public void reset(){
        gestText                  = "";
        fingerspelled                = false;
        loan                         = false; 
        number                       = false; 
        lexical                      = false; 
        classifier                   = false; 
        gesture                      = false;
        nameSign                     = false; 
        twoHanded                    = false;
        oneFrameGesture              = false; 
        markedNumberOfHands          = false; 
        passiveBaseArm               = false;
       
        sameDIfferentDomNdomHandshapes    = DomNdomHandshapesType.SAME;
        sameDifStartEndHandshapesL        = StartEndHandshapesType.SAME;
        sameDifStartEndHandshapesR        = StartEndHandshapesType.SAME;
        
        // Clearing rather than replacing the lists means any list earlier returned by a getter is
        // emptied too.
        rightHandSelectedHandshapes.clear();
        leftHandSelectedHandshapes.clear();
        rightHandSelectedOrientations.clear();
        leftHandSelectedOrientations.clear();
    }
}
