/*
 * Declares an empty final class that carries no state or behaviour.
 */
package com.cydator.q0;

/**
 * Final with no members, so only the implicit public constructor exists.
 */
public final class ExternalBackport0 {
}
