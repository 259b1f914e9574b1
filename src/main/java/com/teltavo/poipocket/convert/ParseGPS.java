/*
 * Converts a free-text coordinate pair into a LocationData of latitude and longitude.
 * ParseBaseString normalises the text (case, quote marks, decimal commas, semicolons, a gps:
 * prefix, repeated spaces) and splits it into two sides. It then reads optional hemisphere letters
 * and either decimal numbers or degree, minute and second fields. ConvertDegreeToDecimal combines
 * those fields and HemisphereNumber supplies the sign. Unsupported layouts return null, while bad
 * degree fields or mismatched separators throw exceptions that are not caught here.
 */
package com.teltavo.poipocket.convert;

import android.text.TextUtils;

import com.teltavo.poipocket.bo.LocationData;
import com.teltavo.poipocket.bo.Utils;

public class ParseGPS {

    // Parses a coordinate pair in decimal, degree-minute or degree-minute-second notation,
    // optionally with hemisphere letters (n/s, e/w).
    public static LocationData ParseBaseString(String input) {
        String words = input.toLowerCase();
        // A doubled ’ used as a seconds mark becomes a space, so 55°45’30’’ ends as 55°45’30 and
        // its seconds read as plain digits.
        if (words.contains("’’"))
            words = words.replace("’’", " ");
        // Two or more commas are taken as decimal commas, e.g. 55,75 37,62 becomes 55.75 37.62; a
        // single comma is kept as the separator between the two coordinates.
        if (words.contains(",") && words.indexOf(",") != words.lastIndexOf(","))
            words = words.replace(",", ".");
        if (words.contains(";"))
            words = words.replace(";", " ");
        // The check looks only at the start, but replace removes every occurrence of gps: in the
        // text.
        if (words.startsWith("gps:")) {
            words = words.replace("gps:", "");
        }

        // Runs of spaces collapse to one, so the space count and splits below see one space per
        // gap.
        while (words.contains("  ")) {
            words = words.replace("  ", " ");
        }
        words = words.trim();

        String[] parts = null;
        // Any comma still present is the only one, so it splits latitude from longitude.
        if (words.contains(",")) {
            parts = words.split("[,]", -1);
            if (parts.length != 2)
                return null;
        } else if (words.contains(" ")) {
            // Three spaces mean degrees and minutes with no marks: 55 45.5 37 37.2 becomes
            // 55°45.5, 37°37.2 and continues as a degree form.
            if (CountOfChar(words, ' ') == 3) {
                String[] spl = words.split("[ ]", -1);
                words = spl[0] + "°" + spl[1] + ", " + spl[2] + "°" + spl[3];
                parts = words.split("[,]", -1);
            } else {
                // Otherwise exactly one space must separate the sides; 55.75 n 37.62 gives three
                // parts and returns null.
                parts = words.split("[ ]", -1);
                if (parts.length != 2)
                    return null;
            }
        } else {
            // A single token with neither comma nor space cannot hold two coordinates.
            return null;
        }

        String side1 = parts[0].trim();
        String side2 = parts[1].trim();
        // Defaults n and e give a multiplier of 1 when no hemisphere letters are found.
        String side1Hemi = "n";
        String side2Hemi = "e";

        // Hemisphere letters are detected on the first side only; the second side becomes w if it
        // contains w, else e.
        if (side1.contains("n") || side1.contains("s")) {
            if (!side1.contains("n")) {
                side1Hemi = "s";
            }
            if (side2.contains("w")) {
                side2Hemi = "w";
            } else {
                side2Hemi = "e";
            }

            // Letter in front, as in n55°45'30" e37°37'12": the first character of both sides is
            // dropped, assuming the second side has the same layout.
            if (side1.startsWith(side1Hemi)) {
                side1 = side1.substring(1).trim();
                side2 = side2.substring(1).trim();
            } else if (side1.endsWith(side1Hemi)) {
                // Trailing letter, as in 55.75°n, 37.62°e: the last character goes from both
                // sides, then a degree sign left at the end is removed too, leaving 55.75 and
                // 37.62.
                side1 = side1.substring(0, side1.length() - 1).trim();
                side2 = side2.substring(0, side2.length() - 1).trim();
                if (side1.endsWith("°")) {
                    side1 = side1.substring(0, side1.length() - 1).trim();
                    side2 = side2.substring(0, side2.length() - 1).trim();
                }
            } else {
                // Letter between the fields, as in 55n45.5, 37e37.2: it is turned into a degree
                // sign, giving 55°45.5 and 37°37.2.
                side1 = side1.replace(side1Hemi, "°");
                side2 = side2.replace(side2Hemi, "°");
            }

            // A degree sign or colon means degree-based fields; otherwise both sides are read as
            // decimal numbers.
            if (side1.contains("°") || side1.contains(":")) {
                String deg1 = "";
                String min1 = "";
                String sec1 = "";
                String deg2 = "";
                String min2 = "";
                String sec2 = "";
                String separrator = "°";
                // Colon is used only when there is no degree sign, as in 55:45:30.
                if (!side1.contains("°")) {
                    separrator = ":";
                }

                // Degrees are the text before the first separator; side2 must contain the same
                // separator, or substring throws StringIndexOutOfBoundsException.
                deg1 = side1.substring(0, side1.indexOf(separrator));
                side1 = side1.substring(side1.indexOf(separrator) + 1).trim();
                deg2 = side2.substring(0, side2.indexOf(separrator));
                side2 = side2.substring(side2.indexOf(separrator) + 1).trim();

                // A space between minutes and seconds becomes ’, so 45 30 splits like 45’30.
                min1 = side1.replace(" ", "’");
                min2 = side2.replace(" ", "’");

                // Trailing marks are stripped in turn, so 45'30" becomes 45'30 and 45' becomes 45,
                // minutes only.
                if (min1.endsWith("’")) {
                    min1 = min1.substring(0, min1.length() - 1);
                }
                if (min1.endsWith("''")) {
                    min1 = min1.substring(0, min1.length() - 2);
                }
                if (min1.endsWith("'")) {
                    min1 = min1.substring(0, min1.length() - 1);
                }
                if (min1.endsWith("\"")) {
                    min1 = min1.substring(0, min1.length() - 1);
                }

                if (min2.endsWith("’")) {
                    min2 = min2.substring(0, min2.length() - 1);
                }
                if (min2.endsWith("''")) {
                    min2 = min2.substring(0, min2.length() - 2);
                }
                if (min2.endsWith("'")) {
                    min2 = min2.substring(0, min2.length() - 1);
                }
                if (min2.endsWith("\"")) {
                    min2 = min2.substring(0, min2.length() - 1);
                }
                // A remaining ’, ' or : means seconds follow; ' wins over ’, which wins over :,
                // and the choice made on min1 is applied to min2 as well.
                if (min1.contains("’") || min1.contains("'") || min1.contains(":")) {
                    separrator = ":";
                    if (min1.contains("’")) {
                        separrator = "’";
                    }
                    if (min1.contains("'")) {
                        separrator = "'";
                    }
                    String mm1 = "";
                    String ss1 = "";
                    String mm2 = "";
                    String ss2 = "";

                    mm1 = min1.substring(0, min1.indexOf(separrator));
                    min1 = min1.substring(min1.indexOf(separrator) + 1).trim();
                    mm2 = min2.substring(0, min2.indexOf(separrator));
                    min2 = min2.substring(min2.indexOf(separrator) + 1).trim();

                    if (min1.endsWith("\"")) {
                        ss1 = min1.substring(0, min1.length() - 1);
                    } else ss1 = min1;

                    if (min2.endsWith("\"")) {
                        ss2 = min2.substring(0, min2.length() - 1);
                    }
                    else ss2 = min2;
                    min1 = mm1;
                    sec1 = ss1;
                    min2 = mm2;
                    sec2 = ss2;
                }
                // Degrees must be whole numbers: 55.5° makes Integer.parseInt throw
                // NumberFormatException.
                int int_deg1 = Integer.parseInt(deg1);
                int int_deg2 = Integer.parseInt(deg2);
                Double double_min1 = Utils.ReadDouble(min1);
                Double double_min2 = Utils.ReadDouble(min2);
                Double double_sec1 = new Double(0);
                Double double_sec2 = new Double(0);
                // Seconds stay empty when the minutes had no separator, e.g. 45.5, and then count
                // as 0.
                if (!TextUtils.isEmpty(sec1))
                    double_sec1 = Utils.ReadDouble(sec1);
                else double_sec1 = new Double(0);
                if (!TextUtils.isEmpty(sec2))
                    double_sec2 = Utils.ReadDouble(sec2);
                else double_sec2 = new Double(0);
                // Trace: n55°45'30" e37°37'12" gives 55.758333 and 37.62, each multiplied by 1 for
                // n and e.
                Double coord_Lat = ConvertDegreeToDecimal(int_deg1, double_min1, double_sec1);
                Double coord_Lon = ConvertDegreeToDecimal(int_deg2, double_min2, double_sec2);
                return (new LocationData(
                        coord_Lat * HemisphereNumber(side1Hemi),
                        coord_Lon * HemisphereNumber(side2Hemi)
                ));
            } else {
                // Decimal with letters: 55.75s, 37.62w gives -55.75 and -37.62.
                return (new LocationData(
                        Utils.ReadDouble(side1) * HemisphereNumber(side1Hemi),
                        Utils.ReadDouble(side2) * HemisphereNumber(side2Hemi)
                ));
            }
        } else if (side1.contains("°")||side1.contains(":")) {
            // Without hemisphere letters both multipliers are 1. ’, '' and ' are stripped from
            // the end of the minutes here.
            String deg1 = "";
            String min1 = "";
            String sec1 = "";
            String deg2 = "";
            String min2 = "";
            String sec2 = "";
            String separrator = "°";
            if (!side1.contains("°")) {
                separrator = ":";
            }

            // Same split as above; for 55:45:30, 37:37:12 the degrees are 55 and 37 and the rest
            // is 45:30 and 37:12.
            deg1 = side1.substring(0, side1.indexOf(separrator));
            side1 = side1.substring(side1.indexOf(separrator) + 1).trim();
            deg2 = side2.substring(0, side2.indexOf(separrator));
            side2 = side2.substring(side2.indexOf(separrator) + 1).trim();

            min1 = side1.replace(" ", "’");
            min2 = side2.replace(" ", "’");

            if (min1.endsWith("’")) {
                min1 = min1.substring(0, min1.length() - 1);
            }
            if (min1.endsWith("''")) {
                min1 = min1.substring(0, min1.length() - 2);
            }
            if (min1.endsWith("'")) {
                min1 = min1.substring(0, min1.length() - 1);
            }

            if (min2.endsWith("’")) {
                min2 = min2.substring(0, min2.length() - 1);
            }
            if (min2.endsWith("''")) {
                min2 = min2.substring(0, min2.length() - 2);
            }
            if (min2.endsWith("'")) {
                min2 = min2.substring(0, min2.length() - 1);
            }
            if (min1.contains("’") || min1.contains("'") || min1.contains(":")) {
                separrator = ":";
                if (min1.contains("’")) {
                    separrator = "’";
                }
                if (min1.contains("'")) {
                    separrator = "'";
                }
                String mm1 = "";
                String ss1 = "";
                String mm2 = "";
                String ss2 = "";

                mm1 = min1.substring(0, min1.indexOf(separrator));
                min1 = min1.substring(min1.indexOf(separrator) + 1).trim();
                mm2 = min2.substring(0, min2.indexOf(separrator));
                min2 = min2.substring(min2.indexOf(separrator) + 1).trim();

                // Here a trailing " was not stripped earlier, so 45'30" splits into 45 and 30" and
                // the mark is removed now.
                if (min1.endsWith("\"")) {
                    ss1 = min1.substring(0, min1.length() - 1);
                } else ss1 = min1;

                if (min2.endsWith("\"")) {
                    ss2 = min2.substring(0, min2.length() - 1);
                }
                else ss2 = min2;

                min1 = mm1;
                sec1 = ss1;
                min2 = mm2;
                sec2 = ss2;
            }
            int int_deg1 = Integer.parseInt(deg1);
            int int_deg2 = Integer.parseInt(deg2);
            Double double_min1 = Utils.ReadDouble(min1);
            Double double_min2 = Utils.ReadDouble(min2);
            Double double_sec1 = new Double(0);
            Double double_sec2 = new Double(0);
            if (!TextUtils.isEmpty(sec1))
                double_sec1 = Utils.ReadDouble(sec1);
            else double_sec1 = new Double(0);
            if (!TextUtils.isEmpty(sec2))
                double_sec2 = Utils.ReadDouble(sec2);
            else double_sec2 = new Double(0);
            // The sign comes only from the degrees: -55°45', 37°37' gives -55.75 and 37.616667.
            double coord_Lat = ConvertDegreeToDecimal(int_deg1, double_min1, double_sec1);
            double coord_Lon = ConvertDegreeToDecimal(int_deg2, double_min2, double_sec2);
            return (new LocationData(
                    coord_Lat * HemisphereNumber(side1Hemi),
                    coord_Lon * HemisphereNumber(side2Hemi)
            ));

        } else {
            // Plain decimal pair with no letters or degree marks; the sign is whatever the numbers
            // carry, e.g. -33.86 151.21.
            return (new LocationData(Utils.ReadDouble(side1), Utils.ReadDouble(side2)));
        }
    }

    /**
     * Used only to spot the four-field space form, which has exactly three spaces.
     */
    private static int CountOfChar(String text, char ch) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ch) count++;
        }
        return count;
    }

    /**
     * Example: 55°45'30" gives 55 + (45 + 30/60)/60 = 55.758333. Minutes and seconds take the
     * sign of the degrees: -55°45' gives -55.75.
     */
    private static double ConvertDegreeToDecimal(int Degree, double Minute, double Second) {
        return Math.copySign(Math.abs(Degree) + (Minute + (Second / 60)) / 60, Degree);
    }

    /**
     * n and e give 1, s and w give -1, and any other first character gives 0; callers pass only n,
     * e, s or w.
     */
    private static int HemisphereNumber(String side) {
        int res = 0;
        char firstSymbol = side.charAt(0);
        switch (firstSymbol) {
            case 'n': {
                res = 1;
                break;
            }
            case 'e': {
                res = 1;
                break;
            }
            case 's': {
                res = -1;
                break;
            }
            case 'w': {
                res = -1;
                break;
            }
        }
        return res;
    }
}
