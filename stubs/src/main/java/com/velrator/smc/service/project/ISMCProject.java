package com.velrator.smc.service.project;

/**
 * Stand-in for the host product's project interface, which can't be had. The report plug-in only
 * hands it on to the platform service.
 */
public interface ISMCProject {
}
