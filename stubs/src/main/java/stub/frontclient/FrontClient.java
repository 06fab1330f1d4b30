// Stands in for the bank's front-end client, which relays each request of the plug-in to the bank
// and hands back the bank's reply. This replacement answers NWHD01, NWHD02, NWHD03, 6WY101 and
// 6W0111 itself, from the transactions of a CSV data file, over HTTP on a loopback port.
package stub.frontclient;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * Usage: FrontClient PORT DATA.csv. Each data row is one transaction: account, date (yyyyMMdd),
 * log number, inner number, amount, debit/credit flag, opposite account, opposite name, summary.
 * An empty inner number is a transaction whose receipt the bank has not made yet.
 * 6W0111 writes into the working folder.
 */
public class FrontClient {

    /** The bank's return code for an account that it does not know. */
    public static final String UNKNOWN_ACCOUNT = "0130Z1100001";
    /** The bank's return code for a receipt file that it does not keep. */
    public static final String UNKNOWN_FILE = "0130Z1100002";
    private static final String SUCCESS = "000000";
    private static final String CHARSET = "GB18030";

    private final List<Transaction> transactions;
    private final Path workFolder;
    private HttpServer server;

    public FrontClient(Path dataFile, Path workFolder) throws IOException {
        this.transactions = Files.readAllLines(dataFile, StandardCharsets.UTF_8).stream()
                .filter(line -> !line.trim().isEmpty() && !line.startsWith("#"))
                .map(Transaction::new).collect(Collectors.toList());
        this.workFolder = workFolder;
    }

    public static void main(String[] args) throws IOException {
        int port = new FrontClient(Paths.get(args[1]), Paths.get("")).start(Integer.parseInt(args[0]));
        System.out.println("front-end client replacement listening on 127.0.0.1:" + port);
    }

    /** Serves on the loopback port given, or on a free one for 0; returns the port. */
    public int start(int port) throws IOException {
        // Each reply goes out at once, not after the caller's delayed acknowledgement.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                received.write(buffer, 0, n);
            }
        }
        byte[] reply = answer(received.toString(CHARSET)).getBytes(CHARSET);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=" + CHARSET);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private String answer(String requestXml) throws IOException {
        Element tx;
        try {
            tx = new SAXBuilder().build(new StringReader(requestXml)).getRootElement();
        } catch (JDOMException e) {
            return reply(new Element("TX"), "XML0001", "请求报文格式错误：" + e.getMessage(), "");
        }
        Element info = tx.getChild("TX_INFO");
        String txCode = tx.getChildTextTrim("TX_CODE");
        if ("6W0111".equals(txCode)) {
            return download(tx, info.getChildTextTrim("SOURCE"), info.getChildTextTrim("FILEPATH"));
        }
        String account = info.getChildTextTrim("6WY101".equals(txCode) ? "ACCNO1" : "ACC_NO");
        Predicate<Transaction> ofAccount = t -> t.account.equals(account);
        if (transactions.stream().noneMatch(ofAccount)) {
            return reply(tx, UNKNOWN_ACCOUNT, "账户不存在：" + account, "");
        }
        switch (String.valueOf(txCode)) {
            case "NWHD01":
                return receiptList(tx, info, ofAccount);
            case "NWHD02":
                return fileName(tx, ofAccount.and(t -> t.innerNo.equals(info.getChildTextTrim("DOWNLOAD_NOS"))));
            case "NWHD03":
                return fileName(tx, ofAccount.and(t -> t.date.equals(info.getChildTextTrim("TRAN_DATE"))
                        && t.logNo.equals(info.getChildTextTrim("TX_LOG_NO"))));
            case "6WY101":
                return accountDetails(tx, info, ofAccount);
            default:
                return reply(tx, "TXC0001", "不支持的交易码：" + txCode, "");
        }
    }

    /** NWHD01: one page of the account's receipts between STARTDATE and ENDDATE. */
    private String receiptList(Element tx, Element info, Predicate<Transaction> ofAccount) {
        List<Transaction> rows = between(info, ofAccount);
        int page = Integer.parseInt(info.getChildTextTrim("PAGE"));
        int size = Integer.parseInt(info.getChildTextTrim("TOTAL_RECORD"));
        StringBuilder body = new StringBuilder(tag("PAGE", String.valueOf(page)))
                .append(tag("TOTAL_PAGE", String.valueOf((rows.size() + size - 1) / size)));
        for (Transaction t : page(rows, page, size)) {
            body.append("<DETAILLIST>").append(tag("INNER_NO", t.innerNo)).append(tag("TRAN_DATE", t.date))
                    .append(tag("LOG_NO", t.logNo)).append(tag("TX_AMT", t.amount)).append("</DETAILLIST>");
        }
        return reply(tx, SUCCESS, "交易成功", body.toString());
    }

    /** NWHD02 and NWHD03: the name under which the bank keeps the receipt of one transaction. */
    private String fileName(Element tx, Predicate<Transaction> wanted) {
        Optional<Transaction> found = transactions.stream().filter(wanted.and(t -> !t.innerNo.isEmpty())).findFirst();
        return reply(tx, SUCCESS, "交易成功", tag("FILE_SUCCESS", found.isPresent() ? "0" : "1")
                + tag("FILE_NAME", found.map(Transaction::fileName).orElse("")));
    }

    /**
     * 6WY101: one page of the account's details between STARTDATE and ENDDATE. The first page gives
     * a paging key in POSTSTR that later pages must send back. DET carries the summary as it is,
     * angle brackets included.
     */
    private String accountDetails(Element tx, Element info, Predicate<Transaction> ofAccount) {
        List<Transaction> rows = between(info, ofAccount);
        int page = Integer.parseInt(info.getChildTextTrim("PAGE"));
        int size = Integer.parseInt(info.getChildTextTrim("TOTAL_RECORD"));
        String pagingKey = Integer.toHexString(Objects.hash(info.getChildTextTrim("ACCNO1"),
                info.getChildTextTrim("STARTDATE"), info.getChildTextTrim("ENDDATE"), rows.size())).toUpperCase();
        if (page > 1 && !pagingKey.equals(info.getChildTextTrim("POSTSTR"))) {
            return reply(tx, "PST0001", "翻页标志错误：" + info.getChildTextTrim("POSTSTR"), "");
        }
        StringBuilder body = new StringBuilder(tag("TOTAL_PAGE", String.valueOf((rows.size() + size - 1) / size)))
                .append(tag("POSTSTR", pagingKey)).append("<DETAILLIST>");
        for (Transaction t : page(rows, page, size)) {
            body.append("<DETAILINFO>").append(tag("TRAN_FLOW", t.logNo)).append(tag("AMT", t.amount))
                    .append(tag("FLAG1", t.cdFlag)).append(tag("ACCNO2", t.oppAccNo)).append(tag("ACC_NAME1", t.oppName))
                    .append("<DET>").append(t.summary.replace("&", "&amp;")).append("</DET></DETAILINFO>");
        }
        return reply(tx, SUCCESS, "交易成功", body.append("</DETAILLIST>").toString());
    }

    /** 6W0111: writes the receipt named source into the folder filePath under the working folder. */
    private String download(Element tx, String source, String filePath) throws IOException {
        Optional<Transaction> found = transactions.stream().filter(t -> t.fileName().equals(source)).findFirst();
        if (!found.isPresent()) {
            return reply(tx, UNKNOWN_FILE, "回单文件不存在：" + source, "");
        }
        Path folder = Files.createDirectories(workFolder.resolve(filePath));
        Files.write(folder.resolve(source), found.get().line.getBytes(StandardCharsets.UTF_8));
        return reply(tx, SUCCESS, "交易成功", "");
    }

    private List<Transaction> between(Element info, Predicate<Transaction> ofAccount) {
        String start = info.getChildTextTrim("STARTDATE");
        String end = info.getChildTextTrim("ENDDATE");
        return transactions.stream().filter(ofAccount)
                .filter(t -> t.date.compareTo(start) >= 0 && t.date.compareTo(end) <= 0).collect(Collectors.toList());
    }

    private static List<Transaction> page(List<Transaction> rows, int page, int size) {
        int from = Math.min(rows.size(), Math.max(0, (page - 1) * size));
        return rows.subList(from, Math.min(rows.size(), from + size));
    }

    private static String reply(Element request, String code, String message, String txInfo) {
        return "<?xml version=\"1.0\" encoding=\"" + CHARSET + "\"?><TX>"
                + tag("REQUEST_SN", request.getChildTextTrim("REQUEST_SN"))
                + tag("CUST_ID", request.getChildTextTrim("CUST_ID"))
                + tag("TX_CODE", request.getChildTextTrim("TX_CODE"))
                + tag("RETURN_CODE", code) + tag("RETURN_MSG", message) + tag("LANGUAGE", "CN")
                + "<TX_INFO>" + txInfo + "</TX_INFO></TX>";
    }

    private static String tag(String name, String text) {
        String escaped = text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + escaped + "</" + name + ">";
    }

    private static final class Transaction {
        final String line;
        final String account;
        final String date;
        final String logNo;
        final String innerNo;
        final String amount;
        final String cdFlag;
        final String oppAccNo;
        final String oppName;
        final String summary;

        Transaction(String line) {
            String[] fields = line.split(",", 9);
            this.line = line;
            this.account = fields[0].trim();
            this.date = fields[1].trim();
            this.logNo = fields[2].trim();
            this.innerNo = fields[3].trim();
            this.amount = fields[4].trim();
            this.cdFlag = fields[5].trim();
            this.oppAccNo = fields[6].trim();
            this.oppName = fields[7].trim();
            this.summary = fields[8].trim();
        }

        /** The name under which the bank keeps this transaction's receipt. */
        String fileName() {
            return "HD_" + account + "_" + innerNo + ".pdf";
        }
    }
}
