// Stands in for the receipt host framework: its store of listed files, kept in memory.
package kd.ebg.receipt.common.framework.services.receipt;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

public class DownloadListDetailService {

    private final Map<Long, DownloadListDetail> rows = new ConcurrentHashMap<>();
    private final AtomicLong lastId = new AtomicLong();

    /** Stores the files that a task listed; a row new to the store gets an id. */
    public void save(Long refId, List<DownloadListDetail> details) {
        for (DownloadListDetail detail : details) {
            if (detail.getId() == null) {
                detail.setId(lastId.incrementAndGet());
            }
            detail.setRefId(refId);
            rows.put(detail.getId(), detail);
        }
    }

    public List<DownloadListDetail> selectByRefId(Long refId) {
        return rows.values().stream().filter(row -> refId.equals(row.getRefId()))
                .sorted((a, b) -> a.getId().compareTo(b.getId())).collect(Collectors.toList());
    }

    public void deleteAll(List<Long> ids) {
        ids.forEach(rows::remove);
    }
}
