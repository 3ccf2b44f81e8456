// Stand-in for Firebase JobDispatcher's JobParameters: the running job, named by its tag.
package com.firebase.jobdispatcher;

public final class JobParameters {
    private final String tag;

    JobParameters(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "job " + tag;
    }
}
