/*
 * Task outcomes; TagJob maps each one to the job library's success, failure or reschedule.
 */
package unnamed;

public enum TaskResult {
    SUCCESS, FAIL, RESCHEDULE
}
