/* Stand-in for PatchDroid's PatchClient (cn.sgwhp.PatchDroid): not a copy. There is no native bsdiff
   patcher: applyPatchToOldApk always throws, so callers take their full-download path. */
package cn.sgwhp.PatchDroid;

import java.io.IOException;

public class PatchClient {
    public void applyPatchToOldApk(String oldApkPath, String newApkPath, String patchPath) throws IOException {
        throw new IOException("incremental patching is not available in this build");
    }
}
