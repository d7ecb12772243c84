/*
 * Checks that MathUtils rounds halves away from zero, that a PriorityTask reports its set thread
 * priority when called on this Unix platform, and that AnnotatedSourceWrapper reads the
 * AudioProperty mode of a job, or null when the job has none.
 */
package app.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class BaseRulesTest {

    @Test
    void roundsHalfUp() {
        assertEquals(7.5, MathUtils.round(7.46, 1));
        // -3.125 becomes -3.13, so negative halves round away from zero.
        assertEquals(-3.13, MathUtils.round(-3.125, 2));
        assertEquals(2.0, MathUtils.round(1.5, 0));
    }

    @Test
    void priorityTaskRunsOnThisPlatform() throws Exception {
        PriorityTask<String> task = new PriorityTask<>() {
            @Override
            public String compute() {
                return "ran at " + Thread.currentThread().getPriority();
            }
        };
        task.setThreadPriority(3);
        // The platform must be Unix for the priority assertion that follows to hold as written.
        assertEquals(OperatingSystem.OsType.UNIX, OperatingSystem.currentOs());
        // call returns compute's result, which here reports priority 3.
        assertEquals("ran at 3", task.call());
    }

    @AudioProperty(mode = AnalysisManager.AnalysisType.Checksum)
    static class AnnotatedJob extends PriorityTask<Object> {
        @Override
        public Object compute() {
            return null;
        }
    }

    @Test
    void wrapperReadsTheAnalysisTypeOfAJob() {
        assertEquals(AnalysisManager.AnalysisType.Checksum, new AnnotatedSourceWrapper(new AnnotatedJob()).getMode());
        // An anonymous job carries no AudioProperty, so its mode is null.
        assertNull(new AnnotatedSourceWrapper(new PriorityTask<Object>() {
            @Override
            public Object compute() {
                return null;
            }
        }).getMode());
    }
}
