package com.talrerel.osmose.core.controller.controllers

/**
 * Marker for the parts that extend the configurator with one of its jobs (its screenshots among
 * them).
 */
interface ConfiguratorExtension
