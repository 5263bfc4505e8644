// Stand-in for the platform's AlgoX entry point: creates a job session.
package kd.bos.algox;

public class AlgoX {
    public static JobSession createSession(String name) {
        return new JobSession();
    }
}
