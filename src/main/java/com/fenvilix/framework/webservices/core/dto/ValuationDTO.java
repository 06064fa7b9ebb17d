package com.fenvilix.framework.webservices.core.dto;

import java.io.Serializable;

/**
 * A device valuation as stored by Valuation; nothing reads its fields yet.
 */
public class ValuationDTO implements Serializable {
}
