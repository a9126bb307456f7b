package config

/** Which kernel service class the client binds to (KernelClient.connect). */
enum class PermissionType {
    LEGACY,
    RUN_TIME
}
