package com.rentavik.clinical.constants;

import com.rentavik.clinical.BuildConfig;

public class Constants {

    /**
     * Gates every L call, so logging follows the build type.
     */
    public static boolean isLogEnabled = BuildConfig.DEBUG;

    /**
     * Marks the classes that deal in round types: 1 talk feed, 2 case, 3 my talks, 4 saved and
     * 5 tag list. The codes are used as literals, so the interface declares nothing; a field named
     * like a column (TYPE) would make Tables.Rounds.TYPE ambiguous.
     */
    public interface ROUNDS_TYPE {
    }
}
