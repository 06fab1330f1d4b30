// Stands in for the receipt host framework: the same request serial numbers under the frame package.
package kd.ebg.egf.common.framework.frame;

public class Sequence extends kd.ebg.egf.common.utils.Sequence {
}
