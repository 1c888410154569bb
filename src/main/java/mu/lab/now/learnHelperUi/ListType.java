/*
 * Names the two list kinds; their ordinals travel as int extras and fragment arguments.
 */
package mu.lab.now.learnHelperUi;

enum ListType {
    NOTICE,HOMEWORK;
}
