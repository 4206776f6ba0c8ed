/*
 * Empty common base for archivers; adds no members of its own.
 */
package org.brarimex.foundation3.exchangeproject.archive.impl;

import org.brarimex.foundation3.exchangeproject.archive.ProjectArchiver;

public abstract class AbstractArchiver implements ProjectArchiver {

}
