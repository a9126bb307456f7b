package config

/** Settings the consumer is built with; the permission type picks the kernel service to bind. */
class KernelServiceConfigurations(val permissionType: PermissionType = PermissionType.LEGACY)
