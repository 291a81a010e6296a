/*
 * Formats numbers, cash amounts and second counts as display strings, and converts char arrays to
 * and from Base64 using an alphabet table and a reverse table built once when the class loads.
 * stringWithTimeFormat and shortFriendlyStringForTimeInterval pass intervals of a day or more to
 * maturityStrings, which returns a rounded-up value and a unit. The cash helpers scale large
 * amounts by thousands, millions or billions and format the result through one shared
 * DecimalFormat or through stringWithFractionalAmount. base64Encode and base64Decode size the
 * output arrays and call NewBase64Encode and NewBase64Decode, which write into the buffer they are
 * given and return the number of chars written.
 */
package com.belratix.base.util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Every member is static, and the only shared state is the lookup tables and the formatter, which
 * are set up at class load.
 */
public class StringUtil {

    static final int BASE64_UNIT_SIZE = 4;
    static final int BINARY_UNIT_SIZE = 3;
    static final long ONE_THOUSAND = 1000L;
    static final long ONE_MILLION = 1000000L;
    static final long ONE_BILLION = 1000000000L;
    static final long ONE_HUNDRED_MILLION = 100000000L;
    static final int MINUTE = 60;
    /**
     * All the time units are counts of seconds, so WEEK is 604800.
     */
    static final int HOUR = MINUTE * 60;
    static final int DAY = HOUR * 24;
    static final int WEEK = DAY * 7;
    /**
     * Built with the default locale's pattern, so grouping separators follow that locale.
     * DecimalFormat is not synchronized, so callers on several threads share this one instance.
     */
    static final DecimalFormat decimal = new DecimalFormat();
    static char[] base64EncodeLookup = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    /**
     * Real decoded values are always 0..63, so 65 can never be mistaken for a real sextet.
     */
    static char base64InvalidMarker = (char) 65; // decoded values equal to this are skipped while decoding
    static char[] base64DecodeLookup = new char[256];
    static {
        // Every byte value starts as the marker, so any char outside the 64-char alphabet, such as
        // padding or CR/LF, is skipped when decoding.
        java.util.Arrays.fill(base64DecodeLookup, base64InvalidMarker);
        // Maps each alphabet char back to its index; for example 'A' maps to 0 and '/' maps to 63.
        for (char c = 0; c < 64; c++) base64DecodeLookup[base64EncodeLookup[c]] = c;
    }

    /**
     * The long overload goes through DecimalFormat with grouping. The double overload below does
     * not use DecimalFormat, so the argument's static type picks the formatting path.
     */
    public static String stringWithAmount(long cost) {
        return decimal.format(cost);
    }

    public static String stringWithTimeFormat(int time) {
        // Negative input returns an empty string, so maturityStrings never sees a negative value
        // from here.
        if (time < 0) {
            return "";
        }

        if (time / DAY > 0) {
            ArrayList<String> currentMaturityString = maturityStrings(time);
            return currentMaturityString.get(0) + " " + currentMaturityString.get(1);
        } else {

            // Splits the seconds into clock fields; for example 3725 gives hours 1, minutes 2 and
            // seconds 5.
            int seconds = time % MINUTE;
            int minutes = (time / MINUTE) % MINUTE;
            int hours = (time / (MINUTE * MINUTE)) % 24;

            // Each field is padded to two digits, so 3725 becomes "01:02:05".
            String secs = (seconds < 10) ? "0"
                    + Integer.toString(seconds) : Integer.toString(seconds);
            String mins = (minutes < 10) ? "0"
                    + Integer.toString(minutes) : Integer.toString(minutes);
            String hrs = (hours < 10) ? "0" + Integer.toString(hours)
                    : Integer.toString(hours);

            return hrs + ":" + mins + ":" + secs;

        }
    }

    public static String shortFriendlyStringForTimeInterval(int time) {
        if (time < 0) {
            return "";
        }

        // From one day upward this gives the same value and unit result as stringWithTimeFormat.
        if (time / DAY > 0) {
            ArrayList<String> currentMaturityString = maturityStrings(time);
            return currentMaturityString.get(0) + " " + currentMaturityString.get(1);
        } else {

            int seconds = time % MINUTE;
            int minutes = (time / MINUTE) % MINUTE;
            int hours = (time / (MINUTE * MINUTE)) % 24;

            // Picks the largest nonzero unit among hours, minutes and seconds, together with the
            // next smaller one.
            if (hours > 0) {
                return hours + "" + minutes + "";
            } else if (minutes > 0) {
                return minutes + "" + seconds + "";
            } else {
                return seconds + "";
            }
        }
    }

    public static ArrayList<String> maturityStrings(int maturity) {
        // give maturity in seconds, translated to days/hours/minutes/seconds
        String value;
        String period;
        // Zero falls into the seconds branch and yields "0" with "Secs".
        if (maturity < MINUTE) {
            // Mature in seconds
            value = String.valueOf(maturity);
            period = (maturity == 1) ? "Sec" : "Secs";
        } else if (maturity < HOUR) {
            // Mature in minutes
            int mins = (int) Math.ceil(maturity / (float) MINUTE);
            // Divides in float and rounds up, so 61 seconds gives 2 and "Mins", while exactly 60
            // gives 1 and "Min".
            value = String.valueOf(mins);
            period = (mins == 1) ? "Min" : "Mins";
        } else if (maturity < DAY) {
            // Mature in hours
            int hours = (int) Math.ceil(maturity / (float) HOUR);
            value = String.valueOf(hours);
            period = (hours == 1) ? "Hour" : "Hours";
        } else {
            // Mature in days
            int days = (int) Math.ceil(maturity / (float) DAY);
            // Any excess over a whole day rounds up, so 86401 seconds reports 2 days.
            value = String.valueOf(days);
            period = (days == 1) ? "Day" : "Days";
        }
        // The value sits at index 0 and the unit at index 1; callers join them with a space.
        ArrayList<String> array = new ArrayList<String>();
        array.add(value);
        array.add(period);

        return array;
    }

    public static String friendlyStringForTimeInterval(int interval) {
        // Zero and negative intervals both take this branch.
        if (interval < MINUTE) {
            return (interval == 0) ? "a second ago" : (interval + " second" + ((interval == 1) ? "" : "") + "");
        } else if (interval < HOUR) {
            int numMinutes = (int) Math.ceil(interval / (float) MINUTE);
            return numMinutes + " minute" + ((numMinutes == 1) ? "" : "") + "";
        } else if (interval < DAY) {
            int numHours = (int) Math.ceil(interval / (float) HOUR);
            return numHours + " hour" + ((numHours == 1) ? "" : "") + "";
        } else if (interval < WEEK) {
            int numDays = (int) Math.ceil(interval / (float) DAY);
            return numDays + " day" + ((numDays == 1) ? "" : "") + "";
        } else {
            // Multiplying by 1000L promotes the product to long, so large second counts do not
            // overflow int before subtraction. The date is formatted in the default locale's date
            // style.
            Date date = new Date(System.currentTimeMillis() - (interval * 1000L));
            return DateFormat.getDateInstance().format(date);
        }
    }

    public static String shortTimeRemainingString(double interval) {
        // e.g. 1 hr xx mins left
        // e.g. 1 min xx secs left
        // e.g. 1 sec left
        // e.g. xx secs left
        String remaining;

        if (interval >= (float) DAY) {
            // Days are rounded to the nearest whole day rather than up, so 1.4 days gives "1 day
            // left" and 1.6 days gives "2 days left".
            int days = (int) Math.round(interval / (float) DAY);
            remaining = (days > 1) ? (days + " days left") : ("1 day left");
        } else if (interval >= (float) HOUR) {
            // Hours are truncated and the remaining minutes are floored, so 2 h 59.9 min counts as
            // 2 hours and 59 minutes.
            int hours = (int) (interval / (float) HOUR);
            int minutes = (int) Math.floor((interval - (hours * HOUR)) / (float) MINUTE);
            if (hours > 1) {
                if (minutes > 1) {
                    remaining = hours + "" + minutes + " mins left";
                } else {
                    if (minutes == 0) {
                        remaining = hours + "";
                    } else {
                        remaining = hours + " hrs 1 min" + " left";
                    }
                }
            } else {
                if (minutes > 1) {
                    remaining = minutes + "" + " mins left";
                } else {
                    remaining = (minutes == 0) ? "1 hr left" : "1 hr 1 min left";
                }
            }
        } else if (interval >= (float) MINUTE) {
            int minutes = (int) (interval / (float) MINUTE);
            // For example 125.7 gives minutes 2 and seconds 5, producing "2 mins 5 secs left".
            int seconds = (int) Math.floor(interval - (minutes * MINUTE));
            if (minutes > 1) {
                if (seconds > 1) {
                    remaining = minutes + " mins " + seconds + " secs left";
                } else {
                    remaining = (seconds == 0) ? minutes + " mins left" : minutes + " mins 1 sec left";
                }
            } else {
                if (seconds > 1) {
                    remaining = "1 min " + seconds + " secs left";
                } else {
                    remaining = (seconds == 0) ? "1 min left" : "1 min 1 sec left";
                }
            }
        } else {
            // Rounds up, so 0.2 seconds and any value of zero or below both give "1 sec left".
            int seconds = (int) Math.ceil(interval);
            remaining = (seconds > 1) ? (seconds + " secs left") : ("1 sec left");
        }

        return remaining;
    }

    public static String friendlyStringForFractionalCashHighAmount(double amount) {
        // Amounts under a million, negatives included, keep up to two decimal places, truncated.
        if (amount < ONE_MILLION) {
            return stringWithFractionalAmount(amount, 2);
        } else if (amount < ONE_HUNDRED_MILLION) {
            return stringWithAmount(amount);
        } else {
            // From one hundred million upward the amount is shown in thousands, truncated:
            // 2500000000 becomes "2500000".
            return Long.toString((long) (amount / ONE_THOUSAND));
        }
    }

    public static String friendlyStringForFractionalCashHighAmount(double amount, int places) {
        // With places 6 the threshold is 1000000. Amounts at or above it are scaled down by
        // thousands below.
        long threshold = (long) Math.pow(10, places);
        long amountInCents = (long) (amount * 100);
        // A negative amount is truncated toward zero in millions, so -2500000 gives "-2".
        if (amountInCents < 0) {
            String string = Long.toString((long) (amount / ONE_MILLION));
            return string.concat("");
        } else if ((amountInCents >= threshold) && (threshold >= 0)) {
            long frontDollars = (long) amount;
            if (frontDollars < threshold) {
                // For example with places 6, 50000 dollars is 5000000 cents, which passes the
                // threshold, but the dollar amount stays below it, so the whole dollars are
                // printed.
                return stringWithAmount(amount);
            } else {
                if (frontDollars >= ONE_THOUSAND) {
                    frontDollars /= ONE_THOUSAND;
                    // With places 6, 5000000 becomes 5000 thousands, and 50000 is under the
                    // threshold, so "5,000" is printed in an English locale.
                    if (frontDollars * 10 < threshold) {
                        return stringWithAmount(frontDollars).concat("");
                    } else {
                        if (frontDollars >= ONE_THOUSAND) {
                            // Scales a second time when the thousands count is itself a thousand
                            // or more; for example 2000000000 becomes 2000000 and then 2000.
                            return stringWithAmount(frontDollars / ONE_THOUSAND).concat("");
                        }
                        return stringWithAmount(frontDollars).concat("");
                    }
                }
                return stringWithAmount(amount);
            }
        } else {
            return stringWithFractionalAmount(amount, 2);
        }
    }

    public static String friendlyStringForCash(long cash) {
        long integerPart = cash;
        String decimalPart = "";
        String stringPart = "";
        if (cash >= ONE_BILLION) {
            integerPart = cash / ONE_BILLION;
            // Subtracting the sub-million remainder keeps only three digits below the billion. For
            // 2345678901 this passes 345000000 and gives "2.345".
            decimalPart = makeDecimalPart((cash % ONE_BILLION) - (cash % ONE_MILLION), ONE_BILLION);
        } else if (cash >= ONE_MILLION) {
            integerPart = cash / ONE_MILLION;
            // For 3050000 the decimal part is 50000, which makeDecimalPart renders as "05", giving
            // "3.05".
            decimalPart = makeDecimalPart((cash % ONE_MILLION) - (cash % ONE_THOUSAND), ONE_MILLION);
        }

        // Below a million, and for negative cash, no decimal part is built and the full value is
        // formatted with grouping.
        if (decimalPart.length() > 0) {
            return stringWithAmount(integerPart) + "." + decimalPart + stringPart;
        } else {
            return stringWithAmount(integerPart) + stringPart;
        }
    }

    /**
     * Zero gives an empty string, which makes the caller drop the decimal point.
     */
    public static String makeDecimalPart(long decimalPart, long factor) {
        if (decimalPart == 0) {
            return "";
        }

        int decLen = String.valueOf(decimalPart).length();
        int factorLen = String.valueOf(factor).length();
        // Works out how many zeros must precede the digits for the value to line up under the
        // factor. For 5000000 against 1000000000 there are 10 - 7 - 1 = 2 zeros, giving "005".
        int leadingZeroes = (factorLen - decLen) - 1;

        if (leadingZeroes < 0) {
            leadingZeroes = 0;
        }

        // Add leading zeroes
        String decimal = "";
        while (leadingZeroes > 0) {
            decimal = decimal.concat("0");
            leadingZeroes--;
        }

        // Trailing zeros are removed after the leading padding is counted, so the padding still
        // reflects the original width.
        long strippedDec = stripTrailingZeroes(decimalPart);
        return decimal.concat(Long.toString(strippedDec));
    }

    /**
     * Values of zero or below are returned unchanged; for example 345000 becomes 345.
     */
    public static long stripTrailingZeroes(long value) {
        while (value > 0 && value % 10 == 0) {
            value /= 10;
        }
        return value;
    }

    public static String stringWithAmount(double amount) {
        // Zero places means the fraction is never appended, so the amount is truncated toward zero
        // and never rounded.
        return stringWithFractionalAmount(amount, 0);
    }

    public static String stringWithFractionalAmount(double amount, int places) {
        long integer = (long) amount;
        // The fraction is held as a float, so only about seven significant digits survive.
        float fraction = (float) (amount - integer);
        String result = String.format(Locale.ENGLISH,"",integer);

        if ((fraction == 0.0f) || (places == 0)) {
            // do nothing
        } else {
            // For a positive fraction this drops the leading zero; for example 0.14159f becomes
            // ".14159".
            String fractionalResult = String.valueOf(fraction).substring(1);
            // Cuts the fraction to the requested number of places without rounding, so with places
            // 2 ".14159" becomes ".14".
            if (fractionalResult.length() > (places + 1 /*we include the decimal point*/)) {
                fractionalResult = fractionalResult.substring(0, places + 1);
            }
            result = result.concat(fractionalResult);
        }

        return result;
    }
    
    public static int NewBase64Decode(char[] inputBuffer, char[] outputBuffer)
    {
    	// Each input char indexes a 256-entry table, so any char at 256 or above throws
    	// ArrayIndexOutOfBoundsException.
    	int length = inputBuffer.length;
        int outputBufferSize = (((length + (BASE64_UNIT_SIZE - 1)) / BASE64_UNIT_SIZE) * BINARY_UNIT_SIZE);
        
        char[] decoded = outputBuffer;
        
        int i = 0;
        int j = 0;
        
        // Each pass decodes one group of up to four valid sextets into three output slots.
        // Unfilled sextets stay 0.
        while (i < length) {
            char[] sextets = new char[BASE64_UNIT_SIZE];
            int used = 0;
            
            // collect up to four decoded values, skipping marker values
            while (i < length && used < BASE64_UNIT_SIZE) {
                // Skipping marker values lets CR/LF line breaks and padding in the input pass
                // through without breaking group alignment.
                char decoded64 = base64DecodeLookup[inputBuffer[i++]];
                if (decoded64 != base64InvalidMarker) {
                    sextets[used++] = decoded64;
                }
            }
            
            // For "TWFu" the sextets 19, 22, 5 and 46 give 77, 97 and 110 here and in the next two
            // lines.
            decoded[j+0] = (char) ((int) sextets[0] << 2 | (int) sextets[1] >> 4); 
            decoded[j+1] = (char) (((int) sextets[1] << 4 | (int) sextets[2] >> 2) & 0xff); 
            decoded[j+2] = (char) (((int) sextets[2] << 6 | (int) sextets[3]) & 0xff); 
            
            // All three slots are always written, but j advances by one less than the sextets
            // read: 4 gives 3 bytes, 3 gives 2, and 2 gives 1. The buffer therefore needs room for
            // j+2 even on a short final group.
            j += Math.max(used - 1, 0);
        }

        // The count excludes the slots written past j by the last group.
        return j;    	
    }

    public static int NewBase64Encode(char[] inputBuffer, boolean insertLFs, char[] outputBuffer)
    {
        // Each char is treated as one byte: the masks keep only its low 8 bits.
        int length = inputBuffer.length;
        int groupOf3 = length / 3;
        int outputBufferSize = (groupOf3 + ((length % 3 != 0) ? 1 : 0)) * BASE64_UNIT_SIZE;
        if (insertLFs) {
            outputBufferSize += (outputBufferSize / 64) *  2; // room for a CR and a LF per 64 output chars
        }
        // The caller's buffer must hold this size, which includes the terminator written at the
        // end.
        ++outputBufferSize; // because of extra null terminator in case caller wants C string
        
        char[] encoded = outputBuffer;
 		int encodedPos = 0;
 		int i = 0;
        
 		// If insertLFs is true, then we allow 48 bytes of input per line before a CR and a LF, else we allow the entire inputBuffer
        int allowedIndex = (insertLFs ? 48 : length); 
        
        // Each pass encodes up to allowedIndex, 48 input chars or 64 output chars per line when
        // insertLFs is set, then either stops or emits CR LF and moves the limit on.
        while (true) {
        	// Clamps the last line so a partial final group is left for the tail code below.
        	if (allowedIndex > length) {
        		allowedIndex = length;
        	}
        	
        	// encode full groups of three input chars into four output chars
        	while (i + BINARY_UNIT_SIZE - 1 < allowedIndex) {
                // Splits three input bytes into four 6-bit indexes; for example "Man" gives 19,
                // 22, 5 and 46, which is "TWFu".
                encoded[encodedPos++]   = base64EncodeLookup[(inputBuffer[i + 0] & 0xfc) >> 2];
                encoded[encodedPos++]   = base64EncodeLookup[((inputBuffer[i + 0] & 0x03) << 4) | ((inputBuffer[i + 1] & 0xf0) >> 4)];
                encoded[encodedPos++]   = base64EncodeLookup[((inputBuffer[i + 1] & 0x0f) << 2) | ((inputBuffer[i + 2] & 0xc0) >> 6)];
                encoded[encodedPos++]   = base64EncodeLookup[inputBuffer[i + 2] & 0x3f];
                i += BINARY_UNIT_SIZE;
            }

            // The loop breaks once the limit reaches the input length, so CR LF appears only
            // between lines and never after the last one. For an input of exactly 48 chars no CR
            // LF is written at all.
            if (allowedIndex == length) {
                break;
            }
            encoded[encodedPos++]   = (char)13;
            encoded[encodedPos++]   = (char)10;
            allowedIndex += (insertLFs ? 48 : length); 
        }
        // Two bytes are left over: they become three chars plus one padding char, so "Ma" gives
        // "TWE=".
        if (i + 1 < length) {
            encoded[encodedPos++] = base64EncodeLookup[(inputBuffer[i + 0] & 0xfc) >> 2];
            encoded[encodedPos++] = base64EncodeLookup[((inputBuffer[i + 0] & 0x03) << 4) | ((inputBuffer[i + 1] & 0xf0) >> 4)];
            encoded[encodedPos++] = base64EncodeLookup[(inputBuffer[i + 1] & 0x0f) << 2];
            encoded[encodedPos++] = (char)61;
        } else if (i < length) {
            // One byte is left over: it becomes two chars plus two padding chars.
            encoded[encodedPos++] = base64EncodeLookup[(inputBuffer[i + 0] & 0xfc) >> 2];
            encoded[encodedPos++] = base64EncodeLookup[(inputBuffer[i + 0] & 0x03) << 4];
            encoded[encodedPos++] = (char)61;
            encoded[encodedPos++] = (char)61;
        }
        // The terminator is written after the last char but not counted in the return value.
        encoded[encodedPos] = '\0';

        return encodedPos;
    }

    public static String base64Encode(String data) {
        int EncodedChars = 0;
        char[] charray = data.toCharArray();
        // Rounds the input length up to whole 3-char groups at 4 output chars each.
        int size = (charray.length + 2) / 3 * BASE64_UNIT_SIZE;
        // Adds two chars for a line break per 64 output chars, plus one for the terminator,
        // matching the size NewBase64Encode expects.
        char[] ncharray = new char[size + size / 64 * 2 + 1];
        EncodedChars = NewBase64Encode(charray, true, ncharray);
        return new String(ncharray, 0, EncodedChars);
    }
    
    public static String base64Decode(String string) {
    	int DecodedChars = 0;
    	char[] charray = string.toCharArray();
    	// Allows three output chars per 4 input chars, rounded up. This covers the j+2 writes of
    	// the last group, since every group except the last consumes at least four input chars.
    	char[] ncharray = new char[(charray.length + 3) / 4 * 3];
    	DecodedChars = NewBase64Decode(charray, ncharray);
    	return new String(ncharray, 0, DecodedChars);
    }
}
