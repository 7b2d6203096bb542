/*
 * Translates a three-digit mobile country code, given as a decimal string, into the upper-case
 * two-letter ISO 3166 alpha-2 code of its country. A static map is filled once by
 * initialize_fromMCCtoCCISO2 when the class is initialized. After that it is only read through
 * getCCISO2fromMCC, so callers need no setup step and any thread may look up codes. Lookups are
 * exact string matches, and an unlisted code gives null. Several codes share one country, and one
 * key is written twice; for that key, lookups return the later entry.
 */
package com.samsung.android.authfw.common.utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds only static state and static methods; nothing here creates an instance.
 */
public class MobileCountryCode {

    /**
     * Built once during class initialization, which the JVM runs under a lock, so every thread
     * calling getCCISO2fromMCC sees the finished map. Nothing in this class reassigns the field or
     * adds entries afterwards, so its contents stay exactly as the table below defines them. Being
     * a ConcurrentHashMap, it rejects null keys, which matters for lookups.
     */
    private static ConcurrentHashMap<String, String> mFromMCCtoCCISO2 = initialize_fromMCCtoCCISO2();

    /**
     * Returns the two-letter code for mcc, or null when the key is absent; no default country is
     * substituted, so callers must handle null as unknown. The key must match exactly: "412" gives
     * "AF", but "0412", " 412" or "412 " give null. A combined code-plus-network string such as
     * "45005" must be cut to "450" before the lookup. Passing null throws NullPointerException,
     * because ConcurrentHashMap.get does not accept null keys.
     */
    public static String getCCISO2fromMCC(String mcc){
        return mFromMCCtoCCISO2.get(mcc);
    }

    /**
     * Builds the table from fixed pairs, five per source line, each line preceded by a comment
     * naming the countries for those keys. Because put replaces an existing value, order matters
     * when a key repeats: "340" is first stored as "GP" and then overwritten with "MQ", so
     * getCCISO2fromMCC("340") returns "MQ". Many countries own several keys, so the mapping cannot
     * be reversed. "460" and "461" both yield "CN", "404" and "405" yield "IN", and "440" and
     * "441" yield "JP". "234" and "235" yield "GB", "424", "430" and "431" yield "AE", and every
     * key from "310" to "316" yields "US".
     */
    private static ConcurrentHashMap<String, String> initialize_fromMCCtoCCISO2(){

        // A fresh local map is filled completely before it is returned and assigned to the static
        // field, so no reader can observe a half-built table. When adding a country, write its key
        // as a three-character string and first check that the key is not already present. A
        // duplicate silently replaces the earlier value and changes what lookups return for that
        // code.
        ConcurrentHashMap<String, String> retMap = new ConcurrentHashMap<String, String>();

        //      412:Afghanistan,    276:Albania,                603:Algeria,        544:AmericanSamoa, 213:Andorra,
        retMap.put( "412", "AF");   retMap.put( "276", "AL");   retMap.put( "603", "DZ");   retMap.put("544", "AS");   retMap.put("213", "AD");
        //      631:Angola,         365:Anguilla,               344:Antigua&Barbuda, 722:Argentina,     283:Armenia,
        retMap.put( "631", "AO");   retMap.put( "365", "AI");   retMap.put( "344", "AG");   retMap.put("722", "AR");   retMap.put("283", "AM");
        //      363:Aruba,          505:Australia,      232:Austria,        400:Azerbaijan,     364:Bahamas,
        retMap.put( "363", "AW");   retMap.put( "505", "AU");   retMap.put( "232", "AT");   retMap.put("400", "AZ");   retMap.put("364", "BS");
        //      426:Bahrain,        470:Bangladesh,     342:Barbados,       257:Belarus,        206:Belgium,
        retMap.put( "426", "BH");   retMap.put( "470", "BD");   retMap.put( "342", "BB");   retMap.put("257", "BY");   retMap.put("206", "BE");
        //      702:Belize,         616:Benin,          350:Bermuda,        402:Bhutan,         736:Bolivia,
        retMap.put( "702", "BZ");   retMap.put( "616", "BJ");   retMap.put( "350", "BM");   retMap.put("402", "BT");   retMap.put("736", "BO");
        //      218:Bosnia,         652:Botswana,       724:Brazil,         348:BritishVirginIslands,   528:Brunei,
        retMap.put( "218", "BA");   retMap.put( "652", "BW");   retMap.put( "724", "BR");   retMap.put("348", "VG");   retMap.put("528", "BN");
        //      284:Bulgaria,       613:Burkina-Faso,   642:Burundi,        456:Cambodia,       624:Cameroon,
        retMap.put( "284", "BG");   retMap.put( "613", "BF");   retMap.put( "642", "BI");   retMap.put("456", "KH");   retMap.put("624", "CM");
        //      302:Canada,         625:CapeVerde,      346:CaymanIslands,  623:CentralAfricanRep,  622:Chad,
        retMap.put( "302", "CA");   retMap.put( "625", "CV");   retMap.put( "346", "KY");   retMap.put("623", "CF");   retMap.put("622", "TD");
        //      730:Chile,          460:China,          461:China,          732:Colombia,       654:Comoros,
        retMap.put( "730", "CL");   retMap.put( "460", "CN");   retMap.put( "461", "CN");   retMap.put("732", "CO");   retMap.put("654", "KM");
        //      629:Congo,          548:CookIslands,    712:CostaRica,      612:Côte d.Ivoire,  219:Croatia,
        retMap.put( "629", "CG");   retMap.put( "548", "CK");   retMap.put( "712", "CR");   retMap.put("612", "CI");   retMap.put("219", "HR");
        //      368:Cuba,           280:Cyprus,         230:CzechRep,       630:Congo-Kinshasa, 238:Denmark,
        retMap.put( "368", "CU");   retMap.put( "280", "CY");   retMap.put( "230", "CZ");   retMap.put("630", "CD");   retMap.put("238", "DK");
        //      638:Djibouti,       366:Dominica,       370:DominicanRep.,  514:EastTimor,
        retMap.put( "638", "DJ");   retMap.put( "366", "DM");   retMap.put( "370", "DO");   retMap.put("514", "TL");
        //      740:Ecuador,        602:Egypt,          706:ElSalvador,     627:EquatorialGuinea,   657:Eritrea,
        retMap.put( "740", "EC");   retMap.put( "602", "EG");   retMap.put( "706", "SV");   retMap.put("627", "GQ");   retMap.put("657", "ER");
        //      248:Estonia,        636:Ethiopia,       750:FalklandIs,     288:FaroeIslands,   542:Fiji,
        retMap.put( "248", "EE");   retMap.put( "636", "ET");   retMap.put( "750", "FK");   retMap.put("288", "FO");   retMap.put("542", "FJ");
        //      244:Finland,        208:France,         742:FrenchGuiana,   547:FrenchPolynesia, 628:Gabon,
        retMap.put( "244", "FI");   retMap.put( "208", "FR");   retMap.put( "742", "GF");   retMap.put("547", "PF");   retMap.put("628", "GA");
        //      607:Gambia,         282:Georgia,        262:Germany,        620:Ghana,          266:Gibraltar,
        retMap.put( "607", "GM");   retMap.put( "282", "GE");   retMap.put( "262", "DE");   retMap.put("620", "GH");   retMap.put("266", "GI");
        //      202:Greece,         290:Greenland,      352:Grenada,        340:Guadeloupe,     535:Guam,
        retMap.put( "202", "GR");   retMap.put( "290", "GL");   retMap.put( "352", "GD");   retMap.put("340", "GP");   retMap.put("535", "GU");
        //      704:Guatemala,      611:Guinea,         632:GuineaBissau,   738:Guyana,         372:Haiti,
        retMap.put( "704", "GT");   retMap.put( "611", "GN");   retMap.put( "632", "GW");   retMap.put("738", "GY");   retMap.put("372", "HT");
        //      708:Honduras,       454:HongKong,       216:Hungary,        274:Iceland,        404:India,
        retMap.put( "708", "HN");   retMap.put( "454", "HK");   retMap.put( "216", "HU");   retMap.put("274", "IS");   retMap.put("404", "IN");
        //      405:India,          510:Indonesia,      432:Iran,           418:Iraq,           272:Ireland,
        retMap.put( "405", "IN");   retMap.put( "510", "ID");   retMap.put( "432", "IR");   retMap.put("418", "IQ");   retMap.put("272", "IE");
        //      425:Israel,         222:Italy,          338:Jamaica,        441:Japan,          440:Japan,
        retMap.put( "425", "IL");   retMap.put( "222", "IT");   retMap.put( "338", "JM");   retMap.put("441", "JP");   retMap.put("440", "JP");
        //      416:Jordan,         401:Kazakhstan,     639:Kenya,          545:Kiribati,       467:NorthKorea,
        retMap.put( "416", "JO");   retMap.put( "401", "KZ");   retMap.put( "639", "KE");   retMap.put("545", "KI");   retMap.put("467", "KP");
        //      450:SouthKorea,     419:Kuwait,         437:Kyrgyzstan,     457:Laos,           247:Latvia,
        retMap.put( "450", "KR");   retMap.put( "419", "KW");   retMap.put( "437", "KG");   retMap.put("457", "LA");   retMap.put("247", "LV");
        //      415:Lebanon,        651:Lesotho,        618:Liberia,        606:Libya,          295:Liechtenstein,
        retMap.put( "415", "LB");   retMap.put( "651", "LS");   retMap.put( "618", "LR");   retMap.put("606", "LY");   retMap.put("295", "LI");
        //      246:Lithuania,      270:Luxemburg,      455:Macao,          294:Macedonia,      646:Madagascar,
        retMap.put( "246", "LT");   retMap.put( "270", "LU");   retMap.put( "455", "MO");   retMap.put("294", "MK");   retMap.put("646", "MG");
        //      650:Malawi,         502:Malaysia,       472:Maldives,       610:Mali,           278:Malta,
        retMap.put( "650", "MW");   retMap.put( "502", "MY");   retMap.put( "472", "MV");   retMap.put("610", "ML");   retMap.put("278", "MT");
        //      551:MarshallIslands, 340:Martinique,    609:Mauritania,     617:Mauritius,      334:Mexico,
        retMap.put( "551", "MH");   retMap.put( "340", "MQ");   retMap.put( "609", "MR");   retMap.put("617", "MU");   retMap.put("334", "MX");
        //      550:Micronesia,     259:Moldova,        212:Monaco,         428:Mongolia,       297:Montenegro,
        retMap.put( "550", "FM");   retMap.put( "259", "MD");   retMap.put( "212", "MC");   retMap.put("428", "MN");   retMap.put("297", "ME");
        //      354:Montserrat,     604:Morocco,        643:Mozambique,     414:Myanmar,        649:Namibia,
        retMap.put( "354", "MS");   retMap.put( "604", "MA");   retMap.put( "643", "MZ");   retMap.put("414", "MM");   retMap.put("649", "NA");
        //      536:Nauru,          429:Nepal,          204:Netherlands,    362:NetherlandsAntilles, 546:NewCaledonia,
        retMap.put( "536", "NR");   retMap.put( "429", "NP");   retMap.put( "204", "NL");   retMap.put("362", "AN");   retMap.put("546", "NC");
        //      530:NewZealand,     710:Nicaragua,      614:Niger,          621:Nigeria,        534:NorthernMarianas,
        retMap.put( "530", "NZ");   retMap.put( "710", "NI");   retMap.put( "614", "NE");   retMap.put("621", "NG");   retMap.put("534", "MP");
        //      242:Norway,         422:Oman,           410:Pakistan,       552:Palau,          423:PalestineNA,
        retMap.put( "242", "NO");   retMap.put( "422", "OM");   retMap.put( "410", "PK");   retMap.put("552", "PW");   retMap.put("423", "PS");
        //      714:Panama,         537:PapuaNewGuinea, 744:Paraguay,       716:Peru            515:Philippines
        retMap.put( "714", "PA");   retMap.put( "537", "PG");   retMap.put( "744", "PY");   retMap.put("716", "PE");   retMap.put("515", "PH");
        //      260:Poland,         268:Portugal,       330:PuertoRico,     427:Qatar,          647:Reunion,
        retMap.put( "260", "PL");   retMap.put( "268", "PT");   retMap.put( "330", "PR");   retMap.put("427", "QA");   retMap.put("647", "RE"); 
        //      226:Romania,        250:Russia,         635:Rwanda,         356:St.Kitts & Nevis, 358:St Lucia,
        retMap.put( "226", "RO");   retMap.put( "250", "RU");   retMap.put( "635", "RW");   retMap.put("356", "KN");   retMap.put("358", "LC");
        //      308:St.Pierre,      360:St Vincent,     549:Samoa,          292:SanMarino,      626:SaoTome,
        retMap.put( "308", "PM");   retMap.put( "360", "VC");   retMap.put( "549", "WS");   retMap.put("292", "SM");   retMap.put("626", "ST");
        //      420:SaudiArabia,    608:Senegal,        220:Serbia,         633:Seychelles,     619:SierraLeone,
        retMap.put( "420", "SA");   retMap.put( "608", "SN");   retMap.put( "220", "RS");   retMap.put("633", "SC");   retMap.put("619", "SL");
        //      525:Singapore,      231:Slovakia,       293:Slovenia,       540:SolomonIs.,     637:Somalia,
        retMap.put( "525", "SG");   retMap.put( "231", "SK");   retMap.put( "293", "SI");   retMap.put("540", "SB");   retMap.put("637", "SO");
        //      655:SouthAfrica,    214:Spain,          413:SriLanka,       634:Sudan,          746:Suriname,
        retMap.put( "655", "ZA");   retMap.put( "214", "ES");   retMap.put( "413", "LK");   retMap.put("634", "SD");   retMap.put("746", "SR");
        //      653:Swaziland,      240:Sweden,         228:Switzerland,    417:Syria,          466:Taiwan,
        retMap.put( "653", "SZ");   retMap.put( "240", "SE");   retMap.put( "228", "CH");   retMap.put("417", "SY");   retMap.put("466", "TW");
        //      436:Tajikistan,     640:Tanzania,       520:Thailand,       615:Togoland,       539:Tonga,
        retMap.put( "436", "TJ");   retMap.put( "640", "TZ");   retMap.put( "520", "TH");   retMap.put("615", "TG");   retMap.put("539", "TO");
        //      374:Trinidad&Tobago, 605:Tunisia,       286:Turkey,         438:Turkmenistan,   376:TurksCaicos,
        retMap.put( "374", "TT");   retMap.put( "605", "TN");   retMap.put( "286", "TR");   retMap.put("438", "TM");   retMap.put("376", "TC");
        //      641:Uganda,         255:Ukraine,        424:UnitedArabE,    430:UnitedArabE,    431:UnitedArabE,
        retMap.put( "641", "UG");   retMap.put( "255", "UA");   retMap.put( "424", "AE");   retMap.put("430", "AE");   retMap.put("431", "AE");
        //      235:UnitedKingdom,  234:UnitedKingdom,  310:USA,            311:USA,            312:USA,
        retMap.put( "235", "GB");   retMap.put( "234", "GB");   retMap.put( "310", "US");   retMap.put("311", "US");   retMap.put("312", "US");
        //      313:USA,            314:USA,            315:USA,            316:USA,            332:USVirginIs,
        retMap.put( "313", "US");   retMap.put( "314", "US");   retMap.put( "315", "US");   retMap.put("316", "US");   retMap.put("332", "VI");
        //      748:Uruguay,        434:Uzbekistan,     541:Vanuatu,        225:VaticanCity,    734:Venezuela,
        retMap.put( "748", "UY");   retMap.put( "434", "UZ");   retMap.put( "541", "VU");   retMap.put("225", "VA");   retMap.put("734", "VE");
        //      452:Vietnam,        543:WallisFutuna,   421:Yemen,          645:Zambia,         648:Zimbabwe
        retMap.put( "452", "VN");   retMap.put( "543", "WF");   retMap.put( "421", "YE");   retMap.put("645", "ZM");   retMap.put("648", "ZW");

        // The concrete ConcurrentHashMap is returned as-is, so readers share this one map and can
        // look up codes without locking.
        return retMap;
    }
}
