/*
 * Builds, once when the class loads, a lookup table from lower-case two-letter country keys to a
 * two-element array holding a telephone dialing code and an English display name. The table is a
 * public static field that is filled in a static initializer. Callers read it directly with no
 * wrapper methods, e.g. countrycode.get("de") gives { "49", "Germany" }. Several keys share one
 * dialing code, so a lookup from key to code is unique but a search from code back to key is not.
 */
package solnevio.com.voice.utilities;

import java.util.Hashtable;

/**
 * Has no instance state or methods; everything lives in the static table, so there is no reason to
 * create an instance.
 */
public class CountryCode {

    /**
     * Maps each key to a String array where index 0 is the dialing code as digits only, with no
     * plus sign or leading zeros, and index 1 is the country name. Hashtable lookups are exact and
     * case-sensitive, so get("DE") or get(" de") returns null, as does any key not listed.
     * Hashtable also rejects a null key with a NullPointerException, so callers must check for
     * null before calling get. Its iteration order does not follow the order of the put calls
     * below.
     */
    public static Hashtable<String, String[]> countrycode = new Hashtable<String, String[]>();
    /**
     * Runs exactly once, the first time the class is initialized, so the table is complete before
     * any code can read the field. Each put stores a new array, and a second put with a key
     * already present replaces the earlier entry.
     */
    static
    {
        // Entries are listed alphabetically by country name, not by key, so a new entry can go
        // anywhere without changing behavior. Tracing one entry: get("af")[0] is "93" and
        // get("af")[1] is "Afghanistan".
        countrycode.put("af", new String[] { "93","Afghanistan" });
        countrycode.put("al", new String[] { "355","Albania" });
        countrycode.put("dz", new String[] { "213","Algeria" });
        // For territories in the "1" dialing zone the stored code carries an extra three digits,
        // so "1684" is one string here. A caller that only prepends this value to a subscriber
        // number therefore gets the full prefix, and get("as")[0].length() is 4, not 1.
        countrycode.put("as", new String[] { "1684","American Samoa" });
        countrycode.put("ad", new String[] { "376","Andorra" });
        countrycode.put("ao", new String[] { "244","Angola" });
        countrycode.put("ai", new String[] { "1264","Anguilla" });
        countrycode.put("aq", new String[] { "672","Antarctica" });
        countrycode.put("ag", new String[] { "1268","Antigua and Barbuda" });
        countrycode.put("ar", new String[] { "54","Argentina" });
        countrycode.put("am", new String[] { "374","Armenia" });
        countrycode.put("aw", new String[] { "297","Aruba" });
        // "61" is stored for three keys: "au", "cx" and "cc". A caller that scans the values for
        // "61" and stops at the first match may get any of the three, because Hashtable order is
        // not insertion order.
        countrycode.put("au", new String[] { "61","Australia" });
        countrycode.put("at", new String[] { "43","Austria" });
        countrycode.put("az", new String[] { "994","Azerbaijan" });
        countrycode.put("bs", new String[] { "1242","Bahamas" });
        countrycode.put("bh", new String[] { "973","Bahrain" });
        countrycode.put("bd", new String[] { "880","Bangladesh" });
        countrycode.put("bb", new String[] { "1246","Barbados" });
        countrycode.put("by", new String[] { "375","Belarus" });
        countrycode.put("be", new String[] { "32","Belgium" });
        countrycode.put("bz", new String[] { "501","Belize" });
        countrycode.put("bj", new String[] { "229","Benin" });
        countrycode.put("bm", new String[] { "1441","Bermuda" });
        countrycode.put("bt", new String[] { "975","Bhutan" });
        countrycode.put("bo", new String[] { "591","Bolivia" });
        countrycode.put("ba", new String[] { "387","Bosnia and Herzegovina" });
        countrycode.put("bw", new String[] { "267","Botswana" });
        countrycode.put("br", new String[] { "55","Brazil" });
        countrycode.put("vg", new String[] { "1284","British Virgin Islands" });
        countrycode.put("bn", new String[] { "673","Brunei" });
        countrycode.put("bg", new String[] { "359","Bulgaria" });
        countrycode.put("bf", new String[] { "226","Burkina Faso" });
        // Placed under B because the list is ordered by the name "Burma (Myanmar)", while its key
        // is "mm".
        countrycode.put("mm", new String[] { "95","Burma (Myanmar)" });
        countrycode.put("bi", new String[] { "257","Burundi" });
        countrycode.put("kh", new String[] { "855","Cambodia" });
        countrycode.put("cm", new String[] { "237","Cameroon" });
        // "1" on its own is stored for "ca", "pr" and "us". A dialing code alone therefore cannot
        // tell these three keys apart, and a reverse search for "1" may return any of them.
        countrycode.put("ca", new String[] { "1","Canada" });
        countrycode.put("cv", new String[] { "238","Cape Verde" });
        countrycode.put("ky", new String[] { "1345","Cayman Islands" });
        countrycode.put("cf", new String[] { "236","Central African Republic" });
        countrycode.put("td", new String[] { "235","Chad" });
        countrycode.put("cl", new String[] { "56","Chile" });
        countrycode.put("cn", new String[] { "86","China" });
        // Shares "61" with "au" and "cc"; each key still has its own array object, so changing one
        // array does not affect the others.
        countrycode.put("cx", new String[] { "61","Christmas Island" });
        countrycode.put("cc", new String[] { "61","Cocos (Keeling) Islands" });
        countrycode.put("co", new String[] { "57","Colombia" });
        countrycode.put("km", new String[] { "269","Comoros" });
        countrycode.put("ck", new String[] { "682","Cook Islands" });
        countrycode.put("cr", new String[] { "506","Costa Rica" });
        countrycode.put("hr", new String[] { "385","Croatia" });
        countrycode.put("cu", new String[] { "53","Cuba" });
        countrycode.put("cy", new String[] { "357","Cyprus" });
        countrycode.put("cz", new String[] { "420","Czech Republic" });
        // The two Congo entries differ only by key: "cd" here and "cg" later, with codes "243" and
        // "242".
        countrycode.put("cd", new String[] { "243","Democratic Republic of the Congo" });
        countrycode.put("dk", new String[] { "45","Denmark" });
        countrycode.put("dj", new String[] { "253","Djibouti" });
        countrycode.put("dm", new String[] { "1767","Dominica" });
        countrycode.put("do", new String[] { "1809","Dominican Republic" });
        countrycode.put("ec", new String[] { "593","Ecuador" });
        countrycode.put("eg", new String[] { "20","Egypt" });
        countrycode.put("sv", new String[] { "503","El Salvador" });
        countrycode.put("gq", new String[] { "240","Equatorial Guinea" });
        countrycode.put("er", new String[] { "291","Eritrea" });
        countrycode.put("ee", new String[] { "372","Estonia" });
        countrycode.put("et", new String[] { "251","Ethiopia" });
        countrycode.put("fk", new String[] { "500","Falkland Islands" });
        countrycode.put("fo", new String[] { "298","Faroe Islands" });
        countrycode.put("fj", new String[] { "679","Fiji" });
        countrycode.put("fi", new String[] { "358","Finland" });
        countrycode.put("fr", new String[] { "33","France" });
        countrycode.put("pf", new String[] { "689","French Polynesia" });
        countrycode.put("ga", new String[] { "241","Gabon" });
        countrycode.put("gm", new String[] { "220","Gambia" });
        countrycode.put("ge", new String[] { "995","Georgia" });
        countrycode.put("de", new String[] { "49","Germany" });
        countrycode.put("gh", new String[] { "233","Ghana" });
        countrycode.put("gi", new String[] { "350","Gibraltar" });
        countrycode.put("gr", new String[] { "30","Greece" });
        countrycode.put("gl", new String[] { "299","Greenland" });
        countrycode.put("gd", new String[] { "1473","Grenada" });
        countrycode.put("gu", new String[] { "1671","Guam" });
        countrycode.put("gt", new String[] { "502","Guatemala" });
        countrycode.put("gn", new String[] { "224","Guinea" });
        countrycode.put("gw", new String[] { "245","Guinea-Bissau" });
        countrycode.put("gy", new String[] { "592","Guyana" });
        countrycode.put("ht", new String[] { "509","Haiti" });
        // Shares "39" with "it", so a reverse search on "39" may return either key.
        countrycode.put("va", new String[] { "39","Holy See (Vatican City)" });
        countrycode.put("hn", new String[] { "504","Honduras" });
        countrycode.put("hk", new String[] { "852","Hong Kong" });
        countrycode.put("hu", new String[] { "36","Hungary" });
        countrycode.put("is", new String[] { "354","Iceland" });
        countrycode.put("in", new String[] { "91","India" });
        countrycode.put("id", new String[] { "62","Indonesia" });
        countrycode.put("ir", new String[] { "98","Iran" });
        countrycode.put("iq", new String[] { "964","Iraq" });
        countrycode.put("ie", new String[] { "353","Ireland" });
        // Shares "44" with "gb", so a caller that searches by code may not get the key it
        // expected.
        countrycode.put("im", new String[] { "44","Isle of Man" });
        countrycode.put("it", new String[] { "39","Italy" });
        countrycode.put("ci", new String[] { "225","Ivory Coast" });
        countrycode.put("jm", new String[] { "1876","Jamaica" });
        countrycode.put("jp", new String[] { "81","Japan" });
        countrycode.put("jo", new String[] { "962","Jordan" });
        // Shares "7" with "ru". This is the only single-digit code other than "1", so a caller
        // that matches codes by prefix against a dialed number will also match "7" at the start of
        // longer codes.
        countrycode.put("kz", new String[] { "7","Kazakhstan" });
        countrycode.put("ke", new String[] { "254","Kenya" });
        countrycode.put("ki", new String[] { "686","Kiribati" });
        countrycode.put("kw", new String[] { "965","Kuwait" });
        countrycode.put("kg", new String[] { "996","Kyrgyzstan" });
        countrycode.put("la", new String[] { "856","Laos" });
        countrycode.put("lv", new String[] { "371","Latvia" });
        countrycode.put("lb", new String[] { "961","Lebanon" });
        countrycode.put("ls", new String[] { "266","Lesotho" });
        countrycode.put("lr", new String[] { "231","Liberia" });
        countrycode.put("ly", new String[] { "218","Libya" });
        countrycode.put("li", new String[] { "423","Liechtenstein" });
        countrycode.put("lt", new String[] { "370","Lithuania" });
        countrycode.put("lu", new String[] { "352","Luxembourg" });
        countrycode.put("mo", new String[] { "853","Macau" });
        countrycode.put("mk", new String[] { "389","Macedonia" });
        countrycode.put("mg", new String[] { "261","Madagascar" });
        countrycode.put("mw", new String[] { "265","Malawi" });
        countrycode.put("my", new String[] { "60","Malaysia" });
        countrycode.put("mv", new String[] { "960","Maldives" });
        countrycode.put("ml", new String[] { "223","Mali" });
        countrycode.put("mt", new String[] { "356","Malta" });
        countrycode.put("mh", new String[] { "692","Marshall Islands" });
        countrycode.put("mr", new String[] { "222","Mauritania" });
        countrycode.put("mu", new String[] { "230","Mauritius" });
        countrycode.put("yt", new String[] { "262","Mayotte" });
        countrycode.put("mx", new String[] { "52","Mexico" });
        countrycode.put("fm", new String[] { "691","Micronesia" });
        countrycode.put("md", new String[] { "373","Moldova" });
        countrycode.put("mc", new String[] { "377","Monaco" });
        countrycode.put("mn", new String[] { "976","Mongolia" });
        countrycode.put("me", new String[] { "382","Montenegro" });
        countrycode.put("ms", new String[] { "1664","Montserrat" });
        countrycode.put("ma", new String[] { "212","Morocco" });
        countrycode.put("mz", new String[] { "258","Mozambique" });
        countrycode.put("na", new String[] { "264","Namibia" });
        countrycode.put("nr", new String[] { "674","Nauru" });
        countrycode.put("np", new String[] { "977","Nepal" });
        countrycode.put("nl", new String[] { "31","Netherlands" });
        countrycode.put("an", new String[] { "599","Netherlands Antilles" });
        countrycode.put("nc", new String[] { "687","New Caledonia" });
        countrycode.put("nz", new String[] { "64","New Zealand" });
        countrycode.put("ni", new String[] { "505","Nicaragua" });
        countrycode.put("ne", new String[] { "227","Niger" });
        countrycode.put("ng", new String[] { "234","Nigeria" });
        countrycode.put("nu", new String[] { "683","Niue" });
        countrycode.put("kp", new String[] { "850","North Korea" });
        countrycode.put("mp", new String[] { "1670","Northern Mariana Islands" });
        countrycode.put("no", new String[] { "47","Norway" });
        countrycode.put("om", new String[] { "968","Oman" });
        countrycode.put("pk", new String[] { "92","Pakistan" });
        countrycode.put("pw", new String[] { "680","Palau" });
        countrycode.put("pa", new String[] { "507","Panama" });
        countrycode.put("pg", new String[] { "675","Papua New Guinea" });
        countrycode.put("py", new String[] { "595","Paraguay" });
        countrycode.put("pe", new String[] { "51","Peru" });
        countrycode.put("ph", new String[] { "63","Philippines" });
        countrycode.put("pn", new String[] { "870","Pitcairn Islands" });
        countrycode.put("pl", new String[] { "48","Poland" });
        countrycode.put("pt", new String[] { "351","Portugal" });
        // Stored as a plain "1", like "ca" and "us", rather than as a four-digit string like the
        // other territories in this zone.
        countrycode.put("pr", new String[] { "1","Puerto Rico" });
        countrycode.put("qa", new String[] { "974","Qatar" });
        // Ordered under R by name; its key "cg" sorts nowhere near "cd", so key order and list
        // order differ here as well.
        countrycode.put("cg", new String[] { "242","Republic of the Congo" });
        countrycode.put("ro", new String[] { "40","Romania" });
        countrycode.put("ru", new String[] { "7","Russia" });
        countrycode.put("rw", new String[] { "250","Rwanda" });
        // Names are plain ASCII, so "Saint Barthelemy" and the other entries can be compared with
        // equals against unaccented input.
        countrycode.put("bl", new String[] { "590","Saint Barthelemy" });
        countrycode.put("sh", new String[] { "290","Saint Helena" });
        countrycode.put("kn", new String[] { "1869","Saint Kitts and Nevis" });
        countrycode.put("lc", new String[] { "1758","Saint Lucia" });
        countrycode.put("mf", new String[] { "1599","Saint Martin" });
        countrycode.put("pm", new String[] { "508","Saint Pierre and Miquelon" });
        countrycode.put("vc", new String[] { "1784","Saint Vincent and the Grenadines" });
        countrycode.put("ws", new String[] { "685","Samoa" });
        countrycode.put("sm", new String[] { "378","San Marino" });
        countrycode.put("st", new String[] { "239","Sao Tome and Principe" });
        countrycode.put("sa", new String[] { "966","Saudi Arabia" });
        countrycode.put("sn", new String[] { "221","Senegal" });
        countrycode.put("rs", new String[] { "381","Serbia" });
        countrycode.put("sc", new String[] { "248","Seychelles" });
        countrycode.put("sl", new String[] { "232","Sierra Leone" });
        countrycode.put("sg", new String[] { "65","Singapore" });
        countrycode.put("sk", new String[] { "421","Slovakia" });
        countrycode.put("si", new String[] { "386","Slovenia" });
        countrycode.put("sb", new String[] { "677","Solomon Islands" });
        countrycode.put("so", new String[] { "252","Somalia" });
        countrycode.put("za", new String[] { "27","South Africa" });
        countrycode.put("kr", new String[] { "82","South Korea" });
        countrycode.put("es", new String[] { "34","Spain" });
        countrycode.put("lk", new String[] { "94","Sri Lanka" });
        countrycode.put("sd", new String[] { "249","Sudan" });
        countrycode.put("sr", new String[] { "597","Suriname" });
        countrycode.put("sz", new String[] { "268","Swaziland" });
        countrycode.put("se", new String[] { "46","Sweden" });
        countrycode.put("ch", new String[] { "41","Switzerland" });
        countrycode.put("sy", new String[] { "963","Syria" });
        countrycode.put("tw", new String[] { "886","Taiwan" });
        countrycode.put("tj", new String[] { "992","Tajikistan" });
        countrycode.put("tz", new String[] { "255","Tanzania" });
        countrycode.put("th", new String[] { "66","Thailand" });
        countrycode.put("tl", new String[] { "670","Timor-Leste" });
        countrycode.put("tg", new String[] { "228","Togo" });
        countrycode.put("tk", new String[] { "690","Tokelau" });
        countrycode.put("to", new String[] { "676","Tonga" });
        countrycode.put("tt", new String[] { "1868","Trinidad and Tobago" });
        countrycode.put("tn", new String[] { "216","Tunisia" });
        countrycode.put("tr", new String[] { "90","Turkey" });
        countrycode.put("tm", new String[] { "993","Turkmenistan" });
        countrycode.put("tc", new String[] { "1649","Turks and Caicos Islands" });
        countrycode.put("tv", new String[] { "688","Tuvalu" });
        countrycode.put("ug", new String[] { "256","Uganda" });
        countrycode.put("ua", new String[] { "380","Ukraine" });
        countrycode.put("ae", new String[] { "971","United Arab Emirates" });
        // "gb" is listed among the U names because the order follows "United Kingdom", not the
        // key.
        countrycode.put("gb", new String[] { "44","United Kingdom" });
        // The last of the three keys whose code is "1". The order of the puts does not decide
        // which one a reverse search finds.
        countrycode.put("us", new String[] { "1","United States" });
        countrycode.put("uy", new String[] { "598","Uruguay" });
        countrycode.put("vi", new String[] { "1340","US Virgin Islands" });
        countrycode.put("uz", new String[] { "998","Uzbekistan" });
        countrycode.put("vu", new String[] { "678","Vanuatu" });
        countrycode.put("ve", new String[] { "58","Venezuela" });
        countrycode.put("vn", new String[] { "84","Vietnam" });
        countrycode.put("wf", new String[] { "681","Wallis and Futuna" });
        countrycode.put("ye", new String[] { "967","Yemen" });
        countrycode.put("zm", new String[] { "260","Zambia" });
        // Last entry. After the block finishes the table still accepts put and remove at runtime
        // because the field is public and not final, and any such change is seen by every reader.
        countrycode.put("zw", new String[] { "263","Zimbabwe" });
    }
}
