package com.amazon.gloria.graphiq.widget.chart.themes;

import java.util.HashMap;

/**
 * Series theming
 */
public class SeriesTheme {

    // Internals: Start //

    private static final String ABlue500 = "#0070BA";
    private static final String AGreen600 = "#719C28";
    private static final String APurple700 = "#72049F";
    private static final String AFireOrange700 = "#E27702";
    private static final String AFireOrange500 = "#FFA724";
    private static final String AAlexaBlue500 = "#19CAFF";
    private static final String AGreen300 = "#94CD33";
    private static final String AFireOrange300 = "#FFBC24";
    private static final String APurple500 = "#A823DD";
    private static final String AOrange500 = "#FF8F00";

    private static HashMap<String, String[]> themes = new HashMap<String, String[]>() {
        {

            // define default values for series colors

            put("alexa-light-categorical", new String[]{ABlue500, AGreen600, APurple700, AFireOrange700, AFireOrange500});

            put("alexa-dark-ordinal", new String[]{ABlue500, "#04A7D2", "#0883A6", "#0D6079", "#113C4D"});

            // getDefaultColor falls back to this entry, so it must stay present and non-empty.
            put(SeriesTheme.ONE_DESIGN, new String[]{AAlexaBlue500, AGreen300, AOrange500, AFireOrange300, APurple500});

        }
    };

    // Internals: End
    // Public: Start //

    /**
     * get a default series color from the stored theme values
     * @param chartTheme theme key
     * @param seriesIndex index of the series
     * @return default colour for the series
     */
    public static String getDefaultColor(String chartTheme, int seriesIndex) {
        String[] colours = themes.get(chartTheme);
        // A missing or empty theme key falls back to the ONE_DESIGN palette.
        if (colours == null || colours.length == 0){
            colours = themes.get(ONE_DESIGN);
        }
        // The remainder wraps the palette: with five colours, series 7 gets index 2. seriesIndex
        // must not be negative, because Java's remainder keeps the sign and -1 would index -1.
        int themeIndex = seriesIndex % colours.length;
        return colours[themeIndex];
    }

    public static final String ONE_DESIGN = "one_design";

    // Public: End
}
