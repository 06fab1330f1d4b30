// Stands in for the receipt host framework: the match state of a listed file (0 until matched).
package kd.ebg.receipt.common.constant;

public enum MatchStatusEnum {
    SUCCESS(1);

    private final int id;

    MatchStatusEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
