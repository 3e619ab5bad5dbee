/*
 * Empty abstract base that only marks subclasses Serializable with a fixed version id.
 */
package com.smarthome.v201501.entity;

import java.io.Serializable;

public abstract class ZjBase implements Serializable {

    private static final long serialVersionUID = 7455238538237884132L;

}
