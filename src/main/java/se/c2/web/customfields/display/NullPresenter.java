/*
 * Fallback presenter whose every step prepares nothing. Each method logs an error naming itself
 * and prints the current stack trace to standard error, so the calling code can be traced. The
 * index step also logs which field was requested.
 */
package se.c2.web.customfields.display;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.customfield.CustomField;
import se.c2.business.customfieldvalue.CustomFieldValue;

public class NullPresenter
        implements CustomFieldPresenter {

    private static final Logger logger = LoggerFactory.getLogger(NullPresenter.class.getName());

    @Override
    public void prepareIndex(final HttpServletRequest request, final HttpServletResponse response) {
        logger.error("NullPresenter::prepareIndex was called.");

        // The id comes from the wrapper or from the field itself; any other object, including
        // null, is logged through string conversion, so null shows as "null".
        Object cf = request.getAttribute("customField");
        if (cf instanceof CustomFieldValue) {
            CustomFieldValue customFieldValue = (CustomFieldValue) cf;
            logger.error("NullPresenter was called with customField " + customFieldValue.getCustomFieldId());
        } else if (cf instanceof CustomField) {
            CustomField customField = (CustomField) cf;
            logger.error("NullPresenter was called with customField " + customField.getId());
        } else {
            logger.error("NullPresenter was called with customField " + cf);

        }
        // Thread.dumpStack writes a stack trace to standard error without throwing, so the request
        // continues with no attributes set.
        Thread.dumpStack();
    }

    @Override
    public void preparePreview(HttpServletRequest request, HttpServletResponse response) {
        logger.error("NullPresenter::preparePreview was called.");
        Thread.dumpStack();
    }

    @Override
    public void prepareSearch(HttpServletRequest request, HttpServletResponse response) {
        logger.error("NullPresenter::prepareSearch was called.");
        Thread.dumpStack();
    }

    @Override
    public void prepareAssetPermission(HttpServletRequest request, HttpServletResponse response) {
        logger.error("NullPresenter::prepareAssetPermission was called.");
        Thread.dumpStack();
    }
}
