/*
 * Runs the CCB fetch handler and the download and name-query APIs against a FrontClient fed with a
 * CSV of transactions, reached through the stub transport that POSTs each packed request to the
 * current login's FRONT_HOST and FRONT_PORT. startFrontClient builds the CSV, the two login
 * settings and the client once, so every test shares them. The NWHD01 and NWHD03 logins differ
 * only in history_interface_choose, which picks the list path or the detail path. Every call needs
 * an EBContext on its thread first, which task sets, and fetches take ids from one counter so rows
 * are saved and looked up under an id of their own.
 */
package kd.ebg.receipt.banks.ccb.dc.service.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.receipt.banks.ccb.dc.service.receipt.api.BankReceiptDownLoadQueryApiImpl;
import kd.ebg.receipt.banks.ccb.dc.service.receipt.api.BankReceiptNameQueryApiImpl;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stub.frontclient.FrontClient;

/**
 * The jobs as the host joins them, against the bank's front-end client replacement on a loopback
 * port: 21 receipts on LIST_DAY, 201 details on DETAIL_DAY (the last two alike), none on EMPTY_DAY,
 * and on PENDING_DAY one detail whose receipt the bank has not made yet.
 */
public class BankReceiptFetchListImplTest {

    /**
     * A class rule, so the folder exists before startFrontClient and is removed after
     * stopFrontClient; it holds the CSV, both properties files and, as the client's root, the
     * CCMSHD folder that downloads land in.
     */
    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();

    private static final String ACC = "44001700000052500001";
    /**
     * These days also appear as yyyyMMdd literals, 20261201 to 20261204, in the rows below and in
     * the expected file names, so a changed date must be changed there too.
     */
    private static final LocalDate LIST_DAY = LocalDate.of(2026, 12, 1);
    private static final LocalDate DETAIL_DAY = LocalDate.of(2026, 12, 2);
    private static final LocalDate EMPTY_DAY = LocalDate.of(2026, 12, 3);
    private static final LocalDate PENDING_DAY = LocalDate.of(2026, 12, 4);
    private static final AtomicLong TASK_IDS = new AtomicLong();
    private static FrontClient frontClient;

    @BeforeClass
    public static void startFrontClient() throws IOException {
        List<String> rows = new ArrayList<>();
        for (int i = 1; i <= 21; i++) {
            // Columns as the expected names read them: account, date, log number Li, inner number
            // Ni, amount, flag, opposite account, opposite name and a summary holding angle
            // brackets; row 7 gives the name ACC_20261201_L7_7.00_N7.pdf and the link
            // HD_ACC_N7.pdf.
            rows.add(ACC + ",20261201,L" + i + ",N" + i + "," + i + ".00,1,OPP" + i + ",对方" + i + ",货款<" + i + ">");
        }
        for (int i = 1; i <= 201; i++) {
            // min(i, 200) makes rows 200 and 201 alike in trade number, amount, flag and opposite
            // account, so both come out as ACC_20261202_T200_5.00_0_OPP200.pdf and the second is
            // named with -0001 appended; only their inner numbers M200 and M201 differ.
            int same = Math.min(i, 200);
            rows.add(ACC + ",20261202,T" + same + ",M" + i + ",5.00,0,OPP" + same + ",对方,摘要");
        }
        // The fourth field, the inner number, is empty: the NWHD03 path finds a detail on
        // PENDING_DAY but no receipt, so it ends with the empty-list message rather than the
        // no-detail one.
        rows.add(ACC + ",20261204,P1,,5.00,0,OPP1,对方,摘要");
        Path data = FOLDER.newFile("transactions.csv").toPath();
        Files.write(data, rows, StandardCharsets.UTF_8);
        frontClient = new FrontClient(data, FOLDER.getRoot().toPath());
        int port = frontClient.start(0);
        for (String choice : new String[] {"NWHD01", "NWHD03"}) {
            Path settings = FOLDER.newFile(choice + ".properties").toPath();
            // Both logins share customer, user and client port; the login id is the choice itself,
            // so the bankLogin passed to task also picks the path.
            Files.write(settings, Arrays.asList("CUST_ID=C1", "USER_ID=U1", "PASSWORD=P1",
                    "history_interface_choose=" + choice, "FRONT_HOST=127.0.0.1", "FRONT_PORT=" + port));
            RequestContextUtils.loadBankLogin(choice, settings);
        }
    }

    @AfterClass
    public static void stopFrontClient() {
        frontClient.stop();
    }

    private static BankReceiptHandleRequest task(long taskId, Integer status, String accNo, LocalDate day, String bankLogin) {
        // Must come before the handler or an API runs: the transport takes its charset, GB18030
        // here, from this context to encode the request and decode the reply, and the login id
        // names the settings it reads.
        EBContext.setContext(new EBContext("tenant", "GB18030", bankLogin));
        return new BankReceiptHandleRequest(taskId, status, accNo, day, bankLogin);
    }

    private static List<DownloadListDetail> fetch(String bankLogin, String accNo, LocalDate day, long taskId) {
        BankReceiptHandleRequest request = task(taskId, TaskStatus.PROCESSING.getId(), accNo, day, bankLogin);
        BankReceiptFetchListImpl handler = new BankReceiptFetchListImpl();
        // Asserting match first makes a task the handler would refuse fail here instead of being
        // run anyway.
        assertTrue(handler.match(request));
        return handler.doBiz(request).getData();
    }

    private static Map<String, String> linksByName(List<DownloadListDetail> files) {
        // toMap throws on a repeated file name, so two results sharing a name fail the test
        // instead of one replacing the other, and the map size counts distinct names.
        return files.stream().collect(Collectors.toMap(DownloadListDetail::getFileName, DownloadListDetail::getFileLink));
    }

    private static BankReceiptRequest request(String param, String value) {
        BankReceiptRequest request = BankReceiptRequest.builder().accNo(ACC).transDate(LIST_DAY).build();
        Map<String, Object> params = new HashMap<>();
        params.put(param, value);
        request.setParamsMap(params);
        return request;
    }

    private static DownloadListDetail stored(String fileName, int uploadFlag, int matchFlag) {
        DownloadListDetail row = new DownloadListDetail();
        row.setFileName(fileName);
        // Links fetched from the bank all begin with HD_ in these tests, so a result still holding
        // stored-link was reused from the store.
        row.setFileLink("stored-link");
        row.setUploadFlag(uploadFlag);
        row.setMatchFlag(matchFlag);
        return row;
    }

    @Test
    public void listPathNamesEachReceiptOfBothPagesWithItsBankFileNameAsLink() {
        Map<String, String> links = linksByName(fetch("NWHD01", ACC, LIST_DAY, TASK_IDS.incrementAndGet()));
        assertEquals(21, links.size());
        for (int i = 1; i <= 21; i++) {
            assertEquals("HD_" + ACC + "_N" + i + ".pdf", links.get(ACC + "_20261201_L" + i + "_" + i + ".00_N" + i + ".pdf"));
        }
    }

    @Test
    public void nwhd03PathNamesEachDetailOfBothPagesAndNumbersARepeatedName() {
        List<DownloadListDetail> files = fetch("NWHD03", ACC, DETAIL_DAY, TASK_IDS.incrementAndGet());
        Map<String, String> links = linksByName(files);
        assertEquals(201, links.size());
        assertEquals("HD_" + ACC + "_M1.pdf", links.get(ACC + "_20261202_T1_5.00_0_OPP1.pdf"));
        String repeated = ACC + "_20261202_T200_5.00_0_OPP200.pdf";
        assertEquals("HD_" + ACC + "_M200.pdf", links.get(repeated));
        assertEquals("HD_" + ACC + "_M200.pdf", links.get(repeated + "-0001"));
    }

    @Test
    public void downloadPutsTheFileInTheFrontClientsFolderAndAnUnknownFileFailsWithTheBanksCode() throws IOException {
        task(0, null, ACC, LIST_DAY, "NWHD01");
        new BankReceiptDownLoadQueryApiImpl().doBiz(request("fileLink", "HD_" + ACC + "_N7.pdf"));
        Path file = FOLDER.getRoot().toPath().resolve("CCMSHD").resolve("HD_" + ACC + "_N7.pdf");
        assertTrue(new String(Files.readAllBytes(file), StandardCharsets.UTF_8).startsWith(ACC + ",20261201,L7,N7"));

        ReceiptException e = assertThrows(ReceiptException.class,
                () -> new BankReceiptDownLoadQueryApiImpl().doBiz(request("fileLink", "HD_none.pdf")));
        assertTrue(e.getMessage(), e.getMessage().contains("[" + FrontClient.UNKNOWN_FILE + "]：回单文件不存在：HD_none.pdf"));
    }

    @Test
    public void matchTakesOnlyProcessingTasks() {
        BankReceiptFetchListImpl handler = new BankReceiptFetchListImpl();
        assertTrue(handler.match(task(1, TaskStatus.PROCESSING.getId(), ACC, LIST_DAY, "NWHD01")));
        assertFalse(handler.match(task(1, TaskStatus.PROCESSING.getId() + 1, ACC, LIST_DAY, "NWHD01")));
        assertFalse(handler.match(task(1, null, ACC, LIST_DAY, "NWHD01")));
    }

    @Test
    public void storedRowsUploadedAndMatchedAreReusedAndRowsOfTheOtherNamingRuleAreDeleted() {
        DownloadListDetailService store = SpringContextUtil.getBean(DownloadListDetailService.class);
        long taskId = TASK_IDS.incrementAndGet();
        // done, uploaded and matched, should come back as the same stored row; unmatched, uploaded
        // but not matched, should be fetched again and carry the bank's HD_ link.
        DownloadListDetail done = stored(ACC + "_20261201_L1_1.00_N1.pdf", 1, 1);
        DownloadListDetail unmatched = stored(ACC + "_20261201_L2_2.00_N2.pdf", 1, 0);
        store.save(taskId, Arrays.asList(done, unmatched));
        List<DownloadListDetail> files = fetch("NWHD01", ACC, LIST_DAY, taskId);
        assertTrue(files.contains(done));
        assertEquals("HD_" + ACC + "_N2.pdf", linksByName(files).get(unmatched.getFileName()));

        long listNamed = TASK_IDS.incrementAndGet();
        // A five-part list-path name saved under a task run on the NWHD03 path, whose names have
        // six parts, must be deleted from the store; the fetch's own result is not checked.
        store.save(listNamed, Collections.singletonList(stored(ACC + "_20261201_L1_1.00_N1.pdf", 1, 1)));
        fetch("NWHD03", ACC, LIST_DAY, listNamed);
        assertTrue(store.selectByRefId(listNamed).isEmpty());

        long olderNamed = TASK_IDS.incrementAndGet();
        // A four-part name of the older rule is deleted on the NWHD01 path too, and the fetch
        // returns all 21 receipts fresh.
        store.save(olderNamed, Collections.singletonList(stored(ACC + "_20261201_L1_N1.pdf", 1, 1)));
        assertEquals(21, fetch("NWHD01", ACC, LIST_DAY, olderNamed).size());
        assertTrue(store.selectByRefId(olderNamed).isEmpty());
    }

    @Test
    public void aDayWithoutReceiptsFailsOnEachPathWithItsOwnMessage() {
        assertEquals("中国建设银行外联版-本次任务获取的回单文件列表为空", assertThrows(ReceiptException.class,
                () -> fetch("NWHD01", ACC, EMPTY_DAY, TASK_IDS.incrementAndGet())).getMessage());
        assertEquals("交易明细数量为空，请检查是否当天没有交易", assertThrows(ReceiptException.class,
                () -> fetch("NWHD03", ACC, EMPTY_DAY, TASK_IDS.incrementAndGet())).getMessage());
        assertEquals("中国建设银行外联版-本次任务获取的回单文件列表为空", assertThrows(ReceiptException.class,
                () -> fetch("NWHD03", ACC, PENDING_DAY, TASK_IDS.incrementAndGet())).getMessage());
    }

    @Test
    public void anAccountUnknownToTheBankEndsInTheBanksCodeAndMessage() {
        String message = assertThrows(ReceiptException.class,
                () -> fetch("NWHD01", "999", LIST_DAY, TASK_IDS.incrementAndGet())).getMessage();
        // NWHD01 wraps the bank's code and message in a ReceiptException naming the interface;
        // NWHD03 lets an EBServiceException through with code and message joined by one space, the
        // form DetailParser gives for an error code.
        assertTrue(message, message.endsWith("调用NWHD01接口接收到银行返回的错误报文，返回码[" + FrontClient.UNKNOWN_ACCOUNT + "]：账户不存在：999。"));
        assertEquals(FrontClient.UNKNOWN_ACCOUNT + " 账户不存在：999", assertThrows(EBServiceException.class,
                () -> fetch("NWHD03", "999", LIST_DAY, TASK_IDS.incrementAndGet())).getMessage());
    }

    @Test
    public void nameQueryOfAnUnknownInnerNumberFailsWithItsMessage() {
        task(0, null, ACC, LIST_DAY, "NWHD01");
        ReceiptException e = assertThrows(ReceiptException.class,
                () -> new BankReceiptNameQueryApiImpl().doBiz(request("inner_no", "N999")));
        assertTrue(e.getMessage(), e.getMessage().startsWith("NWHD01获取回单信息异常（任务将自动重试下载）："));
        assertTrue(e.getCause().getMessage().startsWith("NWHD02查询回单文件失败："));
    }
}
