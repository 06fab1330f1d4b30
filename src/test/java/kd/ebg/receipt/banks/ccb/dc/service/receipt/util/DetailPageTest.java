/*
 * Paging of 6WY101 detail replies runs on tags of the form page_key: the key is taken from the
 * first page's POSTSTR and kept, and a page is last once the tag's number passes TOTAL_PAGE.
 */
package kd.ebg.receipt.banks.ccb.dc.service.receipt.util;

import static kd.ebg.receipt.banks.ccb.dc.service.receipt.util.DetailParserTest.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import kd.ebg.egf.common.context.EBContext;

import org.junit.Before;
import org.junit.Test;

public class DetailPageTest {

    private final DetailPage detailPage = new DetailPage();

    @Before
    public void setContext() {
        EBContext.setContext(new EBContext("tenant", "GB18030", "login"));
    }

    @Test
    public void theFirstPageGivesThePagingKeyAndTheLastPageIsThePageAfterTotalPage() {
        String first = reply("000000", "<TOTAL_PAGE>2</TOTAL_PAGE><POSTSTR>KEY</POSTSTR><DETAILLIST/>");
        String second = reply("000000", "<TOTAL_PAGE>2</TOTAL_PAGE><POSTSTR>OTHER</POSTSTR><DETAILLIST/>");
        // After the first page of two, the tag becomes 2_KEY, and 2 does not pass TOTAL_PAGE 2, so
        // paging goes on.
        assertEquals("2_KEY", detailPage.getNextPageTag(first, detailPage.getFirstPageTag()));
        assertFalse(detailPage.isLastPage(first, "2_KEY"));
        // The second page's POSTSTR OTHER is ignored and KEY kept; the tag becomes 3_KEY, and 3
        // passes TOTAL_PAGE 2, so that page is the last.
        assertEquals("3_KEY", detailPage.getNextPageTag(second, "2_KEY"));
        assertTrue(detailPage.isLastPage(second, "3_KEY"));
    }

    @Test
    public void aReplyWithoutDetailsEndsPaging() {
        // 200001 is a no-detail code, as DetailParserTest shows; such a reply gives no next tag
        // and counts as last even with a null tag.
        String none = reply("200001", "");
        assertNull(detailPage.getNextPageTag(none, "1_"));
        assertTrue(detailPage.isLastPage(none, null));
    }
}
