/*
 * DetailParser is checked on 6WY101 replies built as strings: the rewrite of brackets inside DET
 * text, reading each detail into DetailInfo, the exception for an error code, and the code that
 * means a day without details. reply and detail are shared with DetailPageTest.
 */
package kd.ebg.receipt.banks.ccb.dc.service.receipt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.receipt.common.model.DetailInfo;

import org.junit.Before;
import org.junit.Test;

public class DetailParserTest {

    /** A 6WY101 reply as the bank sends it, DET text unescaped. */
    static String reply(String code, String txInfo) {
        // RETURN_MSG is the same for every code, so an error reply's message is always the code, a
        // space and 账户不存在.
        return "<?xml version=\"1.0\" encoding=\"GB18030\"?><TX><REQUEST_SN>1</REQUEST_SN><RETURN_CODE>" + code
                + "</RETURN_CODE><RETURN_MSG>账户不存在</RETURN_MSG><TX_INFO>" + txInfo + "</TX_INFO></TX>";
    }

    /**
     * Fields land in DetailInfo as the parse test shows: TRAN_FLOW as bizRefNo, AMT as reversed1,
     * FLAG1 as reversed2, ACCNO2 as oppAccNo and ACC_NAME1 as oppAccName.
     */
    static String detail(String flow, String amount, String flag, String oppAccNo, String det) {
        return "<DETAILINFO><TRAN_FLOW>" + flow + "</TRAN_FLOW><AMT>" + amount + "</AMT><FLAG1>" + flag
                + "</FLAG1><ACCNO2>" + oppAccNo + "</ACCNO2><ACC_NAME1>对方" + flow + "</ACC_NAME1><DET>" + det
                + "</DET></DETAILINFO>";
    }

    @Before
    public void setContext() {
        // Each test runs with a context naming GB18030, the encoding that reply's declaration
        // gives.
        EBContext.setContext(new EBContext("tenant", "GB18030", "login"));
    }

    /**
     * The ten-second limit fails the test if preTreatXML does not return.
     */
    @Test(timeout = 10000)
    public void preTreatXMLTurnsTheAngleBracketsOfEachDetIntoParentheses() {
        String before = "<DETAILLIST>" + detail("T1", "1.00", "0", "A1", "货款<第1批>") + detail("T2", "2.00", "1", "A2", "a<b>c<") + "</DETAILLIST>";
        String after = "<DETAILLIST>" + detail("T1", "1.00", "0", "A1", "货款(第1批)") + detail("T2", "2.00", "1", "A2", "a(b)c(") + "</DETAILLIST>";
        assertEquals(reply("000000", after), DetailParser.preTreatXML(reply("000000", before)));
        // Brackets are changed only between a DET tag and its closing tag, so a<b> becomes a(b),
        // including an unpaired trailing bracket as in a<b>c<, while <X> after the last DET stays
        // as it is.
        assertEquals("<DET>a(b)</DET><DET>c(d)</DET><X>", DetailParser.preTreatXML("<DET>a<b></DET><DET>c<d></DET><X>"));
        // A DET with no closing tag is left untouched.
        assertEquals("<X><DET>a<b></X>", DetailParser.preTreatXML("<X><DET>a<b></X>"));
    }

    @Test
    public void parseNormalDetailReadsEachDetailOfASuccessReply() {
        // The first DET holds raw brackets, <x>, and the reply must still parse into both details
        // in order.
        String txInfo = "<TOTAL_PAGE>1</TOTAL_PAGE><DETAILLIST>" + detail("T1", "12.50", "1", "A1", "<x>")
                + detail("T2", "3.00", "0", "A2", "y") + "</DETAILLIST>";
        List<DetailInfo> details = new DetailParser().parseNormalDetail(reply("000000", txInfo));
        assertEquals(2, details.size());
        DetailInfo first = details.get(0);
        assertEquals("T1", first.getBizRefNo());
        assertEquals("12.50", first.getReversed1());
        assertEquals("1", first.getReversed2());
        assertEquals("A1", first.getOppAccNo());
        assertEquals("对方T1", first.getOppAccName());
        assertEquals("T2", details.get(1).getBizRefNo());
    }

    @Test
    public void parseNormalDetailFailsOnAnErrorCodeWithTheBanksCodeAndMessage() {
        EBServiceException e = assertThrows(EBServiceException.class,
                () -> new DetailParser().parseNormalDetail(reply("0130Z1100001", "")));
        assertEquals("0130Z1100001 账户不存在", e.getMessage());
    }

    @Test
    public void isNoDetilRspCodeKnowsTheCodesOfADayWithoutDetails() {
        // 200001 marks a day without details, while 000000, the success code, does not.
        assertTrue(DetailParser.isNoDetilRspCode("200001"));
        assertFalse(DetailParser.isNoDetilRspCode("000000"));
    }
}
