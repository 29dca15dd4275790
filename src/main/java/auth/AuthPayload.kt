package auth

/**
 * What a sign-in by another route than a typed OTP carries to the verifying screen. The OTP
 * login passes none; no such route exists in this app.
 */
class AuthPayload
