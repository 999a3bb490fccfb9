package edu.bu.signstream.common.util;

import java.util.ArrayList;
import java.util.Set;

/**
 * A selection sort that runs in quadratic time and recurses once per element, so a long array can
 * overflow the stack.
 */
@Deprecated
public class Sorter  {

    /**
     *	Sort the elements of a Set of integers stored as Strings
     *
     *	@param set	a Set of Strings representing ints
     *
     *	@return	array of objects in increasing order
     */
    public static Object[] sortIntegerSet(Set set) {
        //here we have a Set of strings as integers
        Object[] objects = set.toArray();
        // Each element must be a String that parses as an int, or a ClassCastException or
        // NumberFormatException is thrown.
        return sortIntegers(objects);
    }


    //	sort integers that are stored as strings in ArrayList elements
    public static int[] sortPrimitivInt(ArrayList list) {
        //here we have a list of strings as integers
        Object[] objects = list.toArray();
        int[] toSort = new int[objects.length];

        for (int i=0; i<objects.length; i++) {
            String obj = (String)objects[i];
            toSort[i] = Integer.parseInt(obj);
        }
        //now that we have ints
        sort(toSort);

        return toSort;

    }

    /**
     *	Sort integers that are represented as strings in an array
     *
     *	@param objects	an array of Strings representing ints
     *
     *	@return array of objects as ints in increasing order
     */
    private static Object[] sortIntegers(Object[] objects){
        //having objects of strings , we need to convert them to ints

        int[] toSort = new int[objects.length];
        Object[] result = new Object[objects.length];

        for (int i=0; i<objects.length; i++) {
            String obj = (String)objects[i];
            toSort[i] = Integer.parseInt(obj);
        }
        //now that we have ints
        sort(toSort);

        //and convrt to Strings	again
        for (int j=0;j<toSort.length;j++){
            // Results come back as Strings in ascending numeric order; "007" comes back as "7".
            result[j] = ""+toSort[j];
        }

        return result;
    }

    public static void sort(int[] array) {
        // For an empty array max is -1; the length check in the helper returns before the min==max
        // test is reached.
        sort(array,0,array.length-1);
    }

    private static void sort(int[] array, int min, int max){

        if (array== null || array.length==0)
            return;
        if(min==max)
            return;

        //pick the element with the least value for the first position
        int index = selectFromIntArray(array,min,max);

        // Swaps the smallest remaining value into the front slot; the rest is then sorted from
        // min+1.
        int temp = array[min];
        array[min]=array[index];
        array[index] = temp;

        sort(array,min+1,max);
    }

    /**
     *	select the NEW minimum index in intervals
     *
     *	@param array	the original int array
     *	@param min		the min idx
     *	@param max		the max idx
     *
     */
    private static int selectFromIntArray(int[] array,int min,int max){
        int index = min;

        for(int i=min+1;i<=max;i++){
            // The strict comparison keeps the first of equal minima. For doubles a NaN never
            // compares less, so it stays where it is.
            if(array[i]<array[index]){
                index = i;
            }
        }

        return index;
    }


    public static void sort(double[] array) {
        sort(array,0,array.length-1);
    }

    private static void sort(double[] array,int min,int max){


        if (array==null||array.length==0)
            return;

        //indicates the end of search
        if(min==max)
            return;

        //picks minium for min idx
        int index = selectFromDoubleArray(array,min,max);

        double temp = array[min];
        array[min] = array[index];
        array[index] = temp;

        //sort the rest idices of the array!!!
        sort(array,min+1,max);
    }

    private static int selectFromDoubleArray(double[] array,int min,int max){
        int index = min;

        for(int i=min+1;i<=max;i++){
            if(array[i]<array[index]){
                index = i;
            }
        }

        return index;
    }

}
