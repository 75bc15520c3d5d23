/*
 * Stand-in for the video editing library, which no registry here serves: only what
 * SMCNTRSUNDMNCTS_MakeCard calls. See README.md.
 */
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
