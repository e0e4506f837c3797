#!/usr/bin/env bash
# Installs Debian's RabbitMQ when missing, enables its management plugin, starts it and waits for the API.
set -e
up() { curl -sf -u guest:guest http://localhost:15672/api/overview >/dev/null; }
up && exit 0
command -v rabbitmq-server >/dev/null || { apt-get update; DEBIAN_FRONTEND=noninteractive apt-get install -y rabbitmq-server; }
rabbitmq-plugins --offline enable rabbitmq_management
rabbitmq-server -detached
for i in $(seq 60); do up && exit 0; sleep 2; done
echo "RabbitMQ did not answer on localhost:15672" >&2; exit 1
