/*
 * Provides case-number lookup tables for ConnectorStep and ProjectOutputMode, each indexed by
 * ordinal() and filled in the static initializer the first time the class is used. Numbers start
 * at 1, so a constant left out of a table reads the default 0.
 */
package app.ui.switchmap;

import app.model.web.connector.ConnectorStep;
import app.project.actions.ProjectOutputMode;

/**
 * 枚举 switch 语句使用的序号映射表
 */
@SuppressWarnings("WeakerAccess")
public final class ConnectorSwitchMaps {
    /**
     * Numbers eleven ConnectorStep constants 1 to 11 in written order, from CONNECTOR as 1 to
     * SEND_TO_WEBVIEW_CART as 11.
     */
    public static final int[] $SwitchMap$app$model$web$connector$ConnectorStep = new int[ConnectorStep.values().length];
    /**
     * Indexed by ProjectOutputMode ordinals: QUOTE_FORM 1, QUOTE_FORM_WITH_PDF 2, MAIL_WITH_PDF 3,
     * PRINT 4.
     */
    public static final int[] $SwitchMap$core$model$cart$quote$QuoteOutput;

    static {
        $SwitchMap$app$model$web$connector$ConnectorStep[ConnectorStep.CONNECTOR.ordinal()] = 1;
        $SwitchMap$app$model$web$connector$ConnectorStep[ConnectorStep.CONNECTOR_RESULT_URL.ordinal()] = 2;
        $SwitchMap$app$model$web$connector$ConnectorStep[ConnectorStep.SPI_CONNECTOR.ordinal()] = 3;
        $SwitchMap$app$model$web$connector$ConnectorStep[ConnectorStep.SPI_OPENING.ordinal()] = 4;
        $SwitchMap$app$model$web$connector$ConnectorStep[ConnectorStep.END.ordinal()] = 5;
        $SwitchMap$app$model$web$connector$ConnectorStep[ConnectorStep.PASSWORD_POPUP.ordinal()] = 6;
        $SwitchMap$app$model$web$connector$ConnectorStep[ConnectorStep.QUOTE_FORM.ordinal()] = 7;
        $SwitchMap$app$model$web$connector$ConnectorStep[ConnectorStep.PRINT_MAIL.ordinal()] = 8;
        $SwitchMap$app$model$web$connector$ConnectorStep[ConnectorStep.SEND_MAIL.ordinal()] = 9;
        $SwitchMap$app$model$web$connector$ConnectorStep[ConnectorStep.SEND_TO_WEBVIEW.ordinal()] = 10;
        $SwitchMap$app$model$web$connector$ConnectorStep[ConnectorStep.SEND_TO_WEBVIEW_CART.ordinal()] = 11;
        // Allocated before any entry is written, since the field is still null until this line.
        $SwitchMap$core$model$cart$quote$QuoteOutput = new int[ProjectOutputMode.values().length];
        $SwitchMap$core$model$cart$quote$QuoteOutput[ProjectOutputMode.QUOTE_FORM.ordinal()] = 1;
        $SwitchMap$core$model$cart$quote$QuoteOutput[ProjectOutputMode.QUOTE_FORM_WITH_PDF.ordinal()] = 2;
        $SwitchMap$core$model$cart$quote$QuoteOutput[ProjectOutputMode.MAIL_WITH_PDF.ordinal()] = 3;
        $SwitchMap$core$model$cart$quote$QuoteOutput[ProjectOutputMode.PRINT.ordinal()] = 4;
    }
}
