/*
 * CCBDCFileParser is expected to count 5, 6 and 4 underscore-separated parts for the list, NWHD03
 * and older naming rules; the -0001 suffix holds no underscore, so the count stays 6.
 */
package kd.ebg.receipt.banks.ccb.dc.service.receipt.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CCBDCFileParserTest {

    private static int parts(String fileName) {
        CCBDCFileParser parser = new CCBDCFileParser();
        parser.setFileName(fileName);
        return parser.getFileSplitLength();
    }

    @Test
    public void countsThePartsOfEachNamingRule() {
        assertEquals(5, parts("4400170001_20261201_L1_9.50_N7.pdf"));
        assertEquals(6, parts("4400170001_20261201_T1_9.50_1_4400179001.pdf"));
        assertEquals(6, parts("4400170001_20261201_T1_9.50_1_4400179001.pdf-0001"));
        assertEquals(4, parts("4400170001_20261201_L1_N7.pdf"));
    }
}
