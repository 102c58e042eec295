package com.rentavik.clinical.constants;

/**
 * Maps the profession codes of the profession screen (1 doctor, 2 student, 3 nurse,
 * 4 healthcare) to the text sent to the server and stored as the profession column. No code
 * compares these strings; they are shown as the profile subtitle when the speciality is empty.
 */
public class PROFESSIONS {

    /**
     * Returns null for a code outside 1-4.
     */
    public static String getServerString(int profession) {
        switch (profession) {
            case 1:
                return "Doctor";
            case 2:
                return "Student";
            case 3:
                return "Nurse";
            case 4:
                return "Healthcare Professional";
            default:
                return null;
        }
    }
}
