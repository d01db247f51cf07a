package unnamed;

import wen.wExplorer;

public final class InitFileSystemTask extends BackgroundTask
{
    public InitFileSystemTask(final wExplorer wexp)
    {
        super(wexp);
    }

    public final int execute()
    {
        try {
            // pick the file system accessor for the configured access type
            int fs_acc_method = wExplorer.fs_access_type;
            // Any other value leaves fsa unchanged. Each accessor starts with an empty path
            // that is set later through setPath.
            switch (fs_acc_method)
            {
                case 0: explorer.fsa = new RmsFileStorage("", explorer.rms_storage_name);
                    // the MIDlet's own open store, so that its records and the files' stay one copy
                    if (explorer.store != null) ((RmsFileStorage) explorer.fsa).recordStore = explorer.store;
                    break;
                case 1: explorer.fsa = new FileHandler(""); break;
                case 2: explorer.fsa = new MotorolaFileStorage(""); break;
                case 3: explorer.fsa = new SiemensFileStorage(""); break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
