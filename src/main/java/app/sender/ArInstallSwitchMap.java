/*
 * Maps ARCore's ArCoreApk.InstallStatus constants to case numbers by ordinal, INSTALLED to 1 and
 * INSTALL_REQUESTED to 2, filled once when the class initializes; any other status reads 0.
 */
package app.sender;

import com.google.ar.core.ArCoreApk;

/**
 * ARCore 安装状态 switch 语句使用的序号映射表
 */
@SuppressWarnings("unused")
public final class ArInstallSwitchMap {
    public static final int[] $SwitchMap$com$google$ar$core$ArCoreApk$InstallStatus = new int[ArCoreApk.InstallStatus.values().length];

    static {
        $SwitchMap$com$google$ar$core$ArCoreApk$InstallStatus[ArCoreApk.InstallStatus.INSTALLED.ordinal()] = 1;
        $SwitchMap$com$google$ar$core$ArCoreApk$InstallStatus[ArCoreApk.InstallStatus.INSTALL_REQUESTED.ordinal()] = 2;
    }
}
